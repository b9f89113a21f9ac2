package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.Divider

/**
 * Строка списка чатов с разделителем под ней.
 *
 * @param drafts черновики по идентификатору комнаты; передаются в строку.
 * @param onChatClick вызывается с идентификатором комнаты при нажатии.
 * @param longPressedRoom запоминает комнату при долгом нажатии.
 */
@Composable
fun LazyItemScope.ChatRoomItemContent(
    index: Int,
    items: List<ChatRoom>,
    drafts: Map<String, String>,
    onChatClick: (String) -> Unit,
    longPressedRoom: MutableState<ChatRoom?>
) {
    // Index must lie within items, otherwise get throws.
    val room: ChatRoom = items.get(index)
    // A room without a draft gets an empty string, never null.
    val draft: String = drafts.get(room.roomId) ?: ""
    // A changed callback or room rebuilds the handler.
    val onClick: () -> Unit = remember(onChatClick, room) {
        { onChatClick(room.roomId) }
    }
    // This is keyed only on room, so a new longPressedRoom state with the same room still receives
    // the old handler's writes.
    val onLongClick: () -> Unit = remember(room) {
        { longPressedRoom.value = room }
    }
    ChatRoomItem(room, draft, onClick, onLongClick)
    HorizontalDivider(
        modifier = Modifier.padding(start = 76.dp),
        thickness = 0.5.dp,
        color = Divider
    )
}
