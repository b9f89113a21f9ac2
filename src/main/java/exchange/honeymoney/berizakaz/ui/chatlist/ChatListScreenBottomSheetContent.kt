/*
 * Shows the context menu for one long-pressed chat room: a header with the room's name, a
 * full-width divider, then a column of actions, with the delete action set apart below an indented
 * divider. All state lives in the caller's three MutableState holders. Every action click sets
 * longPressedRoom to null. The folder action also stores the room in showAddToFolderDialog, and
 * the delete action stores it in showDeleteDialog, so the chosen room moves from the long-press
 * state into the dialog state. As an extension on ColumnScope, the function can only be called
 * inside a column's content.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

@Composable
private fun ColumnScope.BottomSheetContent(
    room: ChatRoom,
    longPressedRoom: MutableState<ChatRoom?>,
    showAddToFolderDialog: MutableState<ChatRoom?>,
    showDeleteDialog: MutableState<ChatRoom?>,
) {
    // The 32.dp bottom padding leaves space under the last action, the delete entry.
    Column(
        modifier = Modifier.padding(bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Chat name header
        Text(
            text = room.name,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // A 0.5.dp full-width line that separates the room name from the actions below it.
        HorizontalDivider(thickness = 0.5.dp, color = Divider)

        // Actions
        ChatContextAction(
            icon = Icons.Default.PushPin,
            label = "Закрепить чат",
            onClick = { longPressedRoom.value = null },
        )
        ChatContextAction(
            icon = Icons.Default.NotificationsOff,
            label = "Выключить уведомления",
            onClick = { longPressedRoom.value = null },
        )
        // The room is written to showAddToFolderDialog before longPressedRoom is cleared, so the
        // folder dialog still knows its target room after the long-press state becomes null.
        ChatContextAction(
            icon = Icons.Default.Folder,
            label = "Добавить в папку",
            onClick = {
                showAddToFolderDialog.value = room
                longPressedRoom.value = null
            },
        )
        ChatContextAction(
            icon = Icons.Default.Archive,
            label = "Архивировать",
            onClick = { longPressedRoom.value = null },
        )
        // Indented 56.dp from the start, unlike the full-width Divider under the header. It sets
        // the delete action apart from the ones above.
        HorizontalDivider(thickness = 0.5.dp, color = Divider,
            modifier = Modifier.padding(start = 56.dp))
        // The two writes run in the opposite order from the folder action. Both happen within one
        // click, so the room still reaches showDeleteDialog. DangerRed marks this as the
        // destructive action.
        ChatContextAction(
            icon = Icons.Default.Delete,
            label = "Удалить сообщения",
            color = DangerRed,
            onClick = { longPressedRoom.value = null
                showDeleteDialog.value = room},
        )
    }
}
