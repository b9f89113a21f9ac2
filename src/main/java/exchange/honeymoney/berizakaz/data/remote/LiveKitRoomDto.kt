/*
 * Holds a room name and its participant count, which defaults to 0.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveKitRoomDto(
    val name: String,
    val numParticipants: Int = 0
)
