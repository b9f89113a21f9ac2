package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

    // Jumps to the last message, then animates to it again after a short delay; scroll failures are
    // ignored, a cancellation is not.
    internal suspend fun scrollToLastMessage(listState: LazyListState, currentMsgCount: State<Int>) {
        
        kotlinx.coroutines.delay(250)
        // The index is read after the delay, so messages added meanwhile are targeted; zero
        // messages gives index -1.
        try { listState.scrollToItem(
            index = currentMsgCount.value - 1
        ) } catch (e: Exception) { if (e is kotlin.coroutines.cancellation.CancellationException) throw e }
        kotlinx.coroutines.delay(100)
        try { listState.animateScrollToItem(
            index = currentMsgCount.value - 1
        ) } catch (e: Exception) { if (e is kotlin.coroutines.cancellation.CancellationException) throw e }
    }
