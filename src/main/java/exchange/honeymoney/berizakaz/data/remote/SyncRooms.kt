/*
 * Holds the join, invite and leave room maps; each is null when absent from the JSON.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncRooms(
    val join: Map<String, JoinedRoom>? = null,
    val invite: Map<String, Any>? = null,
    val leave: Map<String, Any>? = null,
)
