/*
 * Draws one chat-list row for a lazy list, picked by index. It shows the room at that index with
 * its draft text, found by room id, and adds click and long-press handlers, then a divider. Long
 * press writes the room into a MutableState passed in from outside, so whoever holds that state
 * learns which room was pressed.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.Divider

internal class ChatRoomsItemContent(
    private val items: List<ChatRoom>,
    private val drafts: Map<String, String>,
    private val onChatClick: (ChatRoom) -> Unit,
    private val longPressedRoom: MutableState<ChatRoom?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be in range for items, or this throws, so the list's item count has to
        // come from this same list.
        val room = items[index]
        // A room with no entry in drafts gets an empty string, so ChatRoomItem never receives a
        // null draft.
        val draft = drafts[room.roomId] ?: ""
        ChatRoomItem(
            room = room,
            draft = draft,
            onClick = { onChatClick(room) },
            // Remember the room the long press was made on
            onLongPress = { longPressedRoom.value = room }
        )
        // The Divider is drawn after every row, including the last one.
        HorizontalDivider(
            modifier = Modifier.padding(start = 76.dp),
            thickness = 0.5.dp,
            color = Divider
        )
    }
}
