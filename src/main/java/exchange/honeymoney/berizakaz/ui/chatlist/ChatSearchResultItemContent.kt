/*
 * Draws one message search hit for a lazy list, picked by index. It shows the result at that index
 * with the current query, and a click handler passes that same result on. A divider follows each
 * row.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.Divider

internal class ChatSearchResultItemContent(
    private val items: List<MessageSearchResult>,
    private val onChatClick: (MessageSearchResult) -> Unit,
    private val searchQuery: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the item count must match this list.
        val result = items[index]
        // searchQuery.value is read during composition, so changing the query makes Compose redraw
        // the visible rows with the new text.
        MessageSearchItem(
            result = result,
            query = searchQuery.value,
            onClick = { onChatClick(result) }
        )
        // This Divider matches the chat room rows, so both lists look the same.
        HorizontalDivider(
            modifier = Modifier.padding(start = 76.dp),
            thickness = 0.5.dp,
            color = Divider
        )
    }
}
