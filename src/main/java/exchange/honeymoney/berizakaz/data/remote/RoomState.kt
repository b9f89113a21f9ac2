/*
 * Wraps an optional list of room state events read from JSON.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomState(
    val events: List<MatrixEvent>? = null
)
