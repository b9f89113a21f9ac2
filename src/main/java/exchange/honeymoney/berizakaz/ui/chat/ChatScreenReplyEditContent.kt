/*
 * Builds the reply/edit bar above the chat input. It reads the current reply target and edited
 * message from the UI state and hands them, with a cancel handler, to ReplyEditBar.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ChatScreenReplyEditContent(
    private val viewModel: ChatViewModel,
    private val stateDelegate: State<ChatUiState>,
    private val inputTextDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(animatedVisibility: AnimatedVisibilityScope) {
        val replyingTo = stateDelegate.value.replyingTo
        val editingMessage = stateDelegate.value.editingMessage
        // The handler reads the state again when tapped, not the values captured at composition.
        val onCancel: () -> Unit = {
            viewModel.cancelReplyOrEdit()
            // Leaving edit mode clears the text that was loaded for editing
            if (stateDelegate.value.editingMessage != null) {
                inputTextDelegate.value = ""
            }
        }
        ReplyEditBar(replyingTo, editingMessage, onCancel)
    }
}
