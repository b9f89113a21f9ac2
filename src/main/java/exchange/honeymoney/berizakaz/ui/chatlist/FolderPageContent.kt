package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import exchange.honeymoney.berizakaz.data.repository.ChatRoom

/**
 * One pager page: the rooms that pass the folder's filter, in the order rooms already has. A long
 * press stores the room in longPressedRoom.
 */
@Composable
internal fun FolderPageContent(
    folder: ChatFolder,
    drafts: Map<String, String>,
    onChatClick: (String) -> Unit,
    rooms: List<ChatRoom>,
    longPressedRoom: MutableState<ChatRoom?>
) {
    val folderRooms = rooms.filter(folder.filter)
    LazyColumn(Modifier.fillMaxSize()) {
        // Room ids are the keys, as in the search list.
        items(folderRooms.size, key = { folderRooms[it].roomId }) { index ->
            ChatRoomItemContent(index, folderRooms, drafts, onChatClick, longPressedRoom)
        }
    }
}
