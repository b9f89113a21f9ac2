package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

/**
 * Прокручивает pager к выбранной папке, если текущая страница отличается.
 */
internal suspend fun syncPagerToFolder(
    pagerState: PagerState,
    selectedFolderIndex: MutableIntState
) {
    // This check skips the animation when the pager already shows the page. The call suspends
    // until scrolling ends.
    if (pagerState.currentPage != selectedFolderIndex.intValue) {
        pagerState.animateScrollToPage(selectedFolderIndex.intValue)
    }
}
