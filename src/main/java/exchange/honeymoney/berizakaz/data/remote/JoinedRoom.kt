/*
 * Models one joined room as five optional sections, each defaulting to null when its key is
 * absent; ephemeral reuses the RoomState type.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinedRoom(
    val timeline: RoomTimeline? = null,
    val state: RoomState? = null,
    val ephemeral: RoomState? = null,
    val unread_notifications: UnreadNotifications? = null,
    val summary: RoomSummary? = null,
)
