/*
 * Long-press handler that plays the LongPress haptic and then marks msg as the selected message,
 * which other UI can observe through selectedMessage.
 */
package exchange.honeymoney.berizakaz.ui.chat

import exchange.honeymoney.berizakaz.data.repository.ChatMessage

internal class LongPressHapticAction(
    private val haptic: androidx.compose.ui.hapticfeedback.HapticFeedback,
    private val msg: ChatMessage,
    private val selectedMessage: androidx.compose.runtime.MutableState<ChatMessage?>
) : Function0<Unit> {
    override fun invoke() {
        haptic.performHapticFeedback(androidx.compose.ui.hapticfeedback.HapticFeedbackType.LongPress)
        selectedMessage.value = this.msg
    }
}
