/*
 * Gives the new-chat search field a clear button that is shown only while searchQuery holds some
 * text.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun NewChatDialogClearSearchButton(searchQuery: MutableState<String>) {
    // With an empty query nothing is composed, so the button disappears in the recomposition that
    // follows its own click, once that click has set the query to an empty string.
    if (searchQuery.value.isNotEmpty()) {
        IconButton(
            onClick = { searchQuery.value = "" },
            content = { Icon(Icons.Default.Clear, contentDescription = null) },
        )
    }
}
