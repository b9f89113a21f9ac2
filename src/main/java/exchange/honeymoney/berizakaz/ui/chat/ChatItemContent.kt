/*
 * Renders one chat row of a lazy list by index: a date header when the day differs from the
 * preceding message, then a service line, call bubble or message bubble chosen by event type.
 * Bubble callbacks are action objects held with remember, rebuilt only when their keys change.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ChatItemContent(
    private val items: List<ChatMessage>,
    private val haptic: HapticFeedback,
    private val viewModel: ChatViewModel,
    private val onNavigateToProfile: (String) -> Unit,
    private val onGroupCall: (String, String) -> Unit,
    private val roomId: String,
    private val stateDelegate: State<ChatUiState>,
    private val selectedMessageDelegate: MutableState<ChatMessage?>,
    private val showFullImageDelegate: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // Days are compared as formatted strings with Russian month names, so two messages on the
        // same calendar day in the device time zone share one header.
        val currentDate = SimpleDateFormat("dd MMMM yyyy", Locale("ru")).format(Date(message.timestamp))
        // The preceding message is found by its position in the UI state list, not in items; if
        // the message is absent there, indexOf gives -1, getOrNull(-2) gives null, and a header is
        // always drawn.
        val prevMessage = stateDelegate.value.messages.getOrNull(stateDelegate.value.messages.indexOf(message) - 1)
        val prevDate = prevMessage?.let { SimpleDateFormat("dd MMMM yyyy", Locale("ru")).format(Date(it.timestamp)) }

        // Date header whenever the day differs from the previous message
        if (currentDate != prevDate) DateSeparator(currentDate)
        if (message.type == "m.room.retention") {
            ServiceMessage(message.body)
        } else if (message.type.startsWith("m.call.")) {
            CallBubble(message)
        } else {
            MessageBubble(
                showSender = !stateDelegate.value.isDirect,
                message = message,
                onLongClick = remember(haptic, message) { LongPressHapticAction(haptic, message, selectedMessageDelegate) },
                onReactionClick = remember(viewModel, message) { SendReactionAction(viewModel, message) },
                onImageClick = remember { ShowFullImageAction(showFullImageDelegate) },
                onNavigateToProfile = remember(onNavigateToProfile) { NavigateToProfileAction(onNavigateToProfile) },
                onGroupCall = remember(onGroupCall, roomId, stateDelegate) { GroupCallAction(onGroupCall, roomId, stateDelegate) }
            )
        }
    }
}
