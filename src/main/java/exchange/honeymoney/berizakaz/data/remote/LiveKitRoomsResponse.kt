/*
 * Wraps a required list of rooms, with no default value.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveKitRoomsResponse(
    val rooms: List<LiveKitRoomDto>
)
