/*
 * Immutable snapshot of a chat room's details, its members, the current user's id and role, and a
 * list of all users; the defaults describe an empty room that is still loading.
 */
package exchange.honeymoney.berizakaz.ui.chat

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

data class ChatInfoState(
    val roomName: String = "",
    val memberCount: Int = 0,
    val isDirect: Boolean = false,
    val avatarUrl: String? = null,
    val otherUser: UserDto? = null,
    val members: List<MemberInfo> = emptyList(),
    val creatorId: String? = null,
    val myUserId: String? = null,
    val myRole: String? = null,
    val isLoading: Boolean = true,
    val otherUserLastSeen: String? = null,
    val allUsers: List<UserDto> = emptyList()
)
