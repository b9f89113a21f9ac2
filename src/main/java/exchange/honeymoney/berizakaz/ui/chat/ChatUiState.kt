/*
 * Holds everything a chat screen shows as one immutable value: the room header, the message list,
 * composer state such as reply, edit, draft and uploads, and the room's polls.
 */
package exchange.honeymoney.berizakaz.ui.chat

import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.data.repository.ChatRoom

/**
 * As a data class it gets copy() and structural equals, so each change is made by copying with new
 * fields; the defaults give an empty state with no reply, edit or pinned message.
 */
data class ChatUiState(
    val roomName: String = "",
    val memberCount: Int = 0,
    val isDirect: Boolean = false,
    val peerIsOnline: Boolean = false,
    val peerLastSeen: String? = null,
    val messages: List<ChatMessage> = emptyList(),
    val isSending: Boolean = false,
    val replyingTo: ChatMessage? = null,
    val editingMessage: ChatMessage? = null,
    val rooms: List<ChatRoom> = emptyList(),
    val isTyping: Boolean = false,
    val typingUserNames: List<String> = emptyList(),
    val mentionUsers: List<MentionUser> = emptyList(),
    val autoDeleteSeconds: Int = 0,
    val uploadingFiles: List<UploadingFile> = emptyList(),
    val pinnedMessage: ChatMessage? = null,
    val draftText: String = "",
    val isSilentMode: Boolean = false,
    /** The room's polls from the courier backend, as it sends them; [myUserId] is the session's courier id. */
    val polls: List<Map<String, Any?>> = emptyList(),
    val myUserId: String? = null,
)
