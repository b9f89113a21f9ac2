/*
 * Immutable value for one chat message: sender, body, timestamp and optional image or file
 * attachment, read receipts, reply and forward context, reactions and voice or video-circle data.
 */
package exchange.honeymoney.berizakaz.data.repository

/**
 * Only eventId, sender, senderName, body and timestamp must be given; type defaults to "m.text"
 * and every other field defaults to false, null or empty.
 */
data class ChatMessage(
    val eventId: String,
    val sender: String,
    val senderName: String,
    val body: String,
    val type: String = "m.text",
    val timestamp: Long,
    val isMine: Boolean = false,
    val imageUrl: String? = null,
    val fileUrl: String? = null,
    val fileName: String? = null,
    val fileSize: Long? = null,
    val fileMimeType: String? = null,
    val isRead: Boolean = false,
    val readBy: List<ReadReceipt> = emptyList(),
    val replyToEventId: String? = null,
    val replyToBody: String? = null,
    val replyToSender: String? = null,
    val isEdited: Boolean = false,
    val isForwarded: Boolean = false,
    val forwardedFrom: String? = null,
    val reactions: Map<String, List<String>> = emptyMap(),
    val isSilent: Boolean = false,
    val isVoiceMessage: Boolean = false,
    val isVideoCircle: Boolean = false,
    val audioDurationMs: Long? = null,
    val waveform: List<Int>? = null,
    val groupCallRoomName: String? = null
)
