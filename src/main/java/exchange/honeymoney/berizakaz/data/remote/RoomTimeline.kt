/*
 * Holds optional timeline events, a prev_batch token and a limited flag.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomTimeline(
    val events: List<MatrixEvent>? = null,
    val prev_batch: String? = null,
    val limited: Boolean? = null
)
