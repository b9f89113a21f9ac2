/*
 * Draws one tab per title and stores the tapped tab's index in the shared selectedTab state.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun MediaGalleryTabs(tabs: List<String>, selectedTab: MutableIntState) {
    tabs.forEachIndexed { index, title ->
        Tab(
            selected = selectedTab.intValue == index,
            onClick = { selectedTab.intValue = index },
            text = { MediaTabTitle(index, title, selectedTab)() },
        )
    }
}
