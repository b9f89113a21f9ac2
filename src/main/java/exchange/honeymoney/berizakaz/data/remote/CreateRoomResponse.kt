/*
 * Moshi-serializable holder for one optional room_id string, which is null when absent.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateRoomResponse(val room_id: String? = null)
