/*
 * Wraps an optional list of strings under joined_rooms, which is null when the key is absent.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinedRoomsResponse(
    val joined_rooms: List<String>? = null,
)
