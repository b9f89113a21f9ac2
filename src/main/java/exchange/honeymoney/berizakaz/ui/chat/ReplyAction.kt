/*
 * Click handler that makes msg the message being replied to in the view model.
 */
package exchange.honeymoney.berizakaz.ui.chat

import exchange.honeymoney.berizakaz.data.repository.ChatMessage

internal class ReplyAction(
    private val viewModel: ChatViewModel,
    private val msg: ChatMessage
) : Function0<Unit> {
    override fun invoke() {
        viewModel.setReplyingTo(this.msg)
    }
}
