/*
 * Copies the pager's current page into the selected folder index, the opposite direction to
 * syncPagerToFolder.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

/**
 * Копирует текущую страницу pager в индекс выбранной папки.
 */
internal fun syncFolderIndexToPage(
    pagerState: PagerState,
    selectedFolderIndex: MutableIntState
) {
    // Writes only when the page and the index differ.
    if (selectedFolderIndex.intValue != pagerState.currentPage) {
        selectedFolderIndex.intValue = pagerState.currentPage
    }
}
