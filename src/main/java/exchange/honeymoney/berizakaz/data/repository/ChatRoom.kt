/*
 * Holds the data for one chat room row. Any field left out is empty text, zero, a null avatar or
 * not direct.
 */
package exchange.honeymoney.berizakaz.data.repository

data class ChatRoom(
    val roomId: String,
    val name: String,
    val avatarMxc: String? = null,
    val lastMessage: String = "",
    val lastMessageSender: String = "",
    val lastMessageTs: Long = 0L,
    val unreadCount: Int = 0,
    val memberCount: Int = 0,
    val isDirect: Boolean = false,
    val autoDeleteSeconds: Int = 0
)
