/*
 * Holds a chat-list folder's name, a predicate choosing its rooms, its unread count and a default
 * flag.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import exchange.honeymoney.berizakaz.data.repository.ChatRoom

data class ChatFolder(
    val name: String,
    val filter: (ChatRoom) -> Boolean,
    val unreadCount: Int = 0,
    val isDefault: Boolean = false
)
