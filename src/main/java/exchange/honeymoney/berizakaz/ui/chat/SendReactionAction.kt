package exchange.honeymoney.berizakaz.ui.chat

import exchange.honeymoney.berizakaz.data.repository.ChatMessage

/**
 * Reaction click on msg: sends the tapped emoji as a reaction to it.
 */
internal class SendReactionAction(
    private val viewModel: ChatViewModel,
    private val msg: ChatMessage
) : Function1<String, Unit> {
    override fun invoke(emoji: String) {
        viewModel.sendReaction(this.msg.eventId, emoji)
    }
}
