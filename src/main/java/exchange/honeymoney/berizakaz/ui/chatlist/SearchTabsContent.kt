/*
 * Emits the two tabs that a surrounding tab row lays out. The selected tab lives in searchTab,
 * which the caller shares, so the caller decides which result list to show. The counts come from
 * the caller's filtered rooms and from the current message results.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * The two search tabs, chats (0) and messages (1), each with its number of matches. A tap writes the
 * tab's index into searchTab.
 */
@Composable
internal fun SearchTabsContent(
    searchTab: MutableIntState,
    filteredRooms: List<ChatRoom>,
    messageResults: State<List<MessageSearchResult>>
) {
    // The count is filteredRooms.size, so four matching rooms show "Чаты (4)".
    Tab(
        selected = searchTab.intValue == 0,
        onClick = { searchTab.intValue = 0 },
        selectedContentColor = AccentBlue,
        unselectedContentColor = TextSecondary,
        text = { Text("Чаты (${filteredRooms.size})", fontSize = 14.sp) }
    )
    // Reading messageResults.value here recomposes the label when new results arrive. A searchTab
    // value other than 0 or 1 leaves both tabs unselected.
    Tab(
        selected = searchTab.intValue == 1,
        onClick = { searchTab.intValue = 1 },
        selectedContentColor = AccentBlue,
        unselectedContentColor = TextSecondary,
        text = { Text("Сообщения (${messageResults.value.size})", fontSize = 14.sp) }
    )
}
