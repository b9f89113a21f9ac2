package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

/**
 * Body of the m.room.name state event; name stays null when the response omits it.
 */
@JsonClass(generateAdapter = true)
data class RoomNameResponse(
    val name: String? = null
)
