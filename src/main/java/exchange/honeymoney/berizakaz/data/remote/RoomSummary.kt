/*
 * Holds a room summary's optional hero list and optional joined member count.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomSummary(
    @Json(name="m.heroes") val heroes: List<String>? = null,
    @Json(name="m.joined_member_count") val joinedMemberCount: Int? = null
)
