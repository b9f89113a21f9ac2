/*
 * Pairs a matched chat message with its room's id and name.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import exchange.honeymoney.berizakaz.data.repository.ChatMessage

data class MessageSearchResult(
    val roomId: String,
    val roomName: String,
    val message: ChatMessage
)
