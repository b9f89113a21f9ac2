/*
 * Wraps the chat screen's list inputs in a function a lazy list can call with its scope,
 * forwarding every captured value, then the scope, to ChatScreenLazyContent.lazyListContent.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback

private class ChatScreenLazyListLambda1(
    private val state: State<ChatUiState>,
    private val hapticFeedback: HapticFeedback,
    private val viewModel: ChatViewModel,
    private val onFirst: (Any?) -> Any?,
    private val onSecond: (Any?, Any?) -> Any?,
    private val roomId: String,
    private val firstMutableState: MutableState<*>,
    private val secondMutableState: MutableState<*>
) : (LazyListScope) -> Any? {
    /**
     * Arguments pass by position, so this order must match lazyListContent's parameters, above all
     * for the two untyped callbacks and the two MutableState values.
     */
    override fun invoke(scope: LazyListScope): Any? {
        return ChatScreenLazyContent.lazyListContent(
            state,
            hapticFeedback,
            viewModel,
            onFirst,
            onSecond,
            roomId,
            firstMutableState,
            secondMutableState,
            scope
        )
    }
}
