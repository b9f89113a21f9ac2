/*
 * Scrolls a lazy list to an index with animation, suspending until it finishes.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToItem(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
