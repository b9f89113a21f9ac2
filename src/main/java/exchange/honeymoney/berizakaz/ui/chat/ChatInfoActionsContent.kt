/*
 * Renders the chat-info actions as four icon rows in a column, with thin dividers between them.
 * The media row passes the stored room ID to the gallery callback. The delete row does nothing
 * more than raise a dialog flag that the caller owns.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import exchange.honeymoney.berizakaz.ui.profile.ThinDivider

/**
 * Keeps the callbacks and state from construction until invoke, which must run inside a
 * composition because it is composable.
 */
class ChatInfoActionsContent(
    private val onOpenMediaGallery: (String) -> Unit,
    private val roomId: String,
    private val showDeleteMessagesDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {

        Column {
            // The lambda captures roomId, so the gallery opens for the room this instance was
            // built with.
            ActionRow(
                icon = Icons.Default.PhotoLibrary,
                text = "Медиа",
                tint = AccentBlue,
                onClick = { onOpenMediaGallery(roomId) }
            )
            ThinDivider()
            ActionRow(
                icon = Icons.Default.Notifications,
                text = "Уведомления",
                tint = TextSecondary,
                onClick = {}
            )
            ThinDivider()
            // Setting true opens nothing by itself; the holder of this MutableState must read it
            // to show the dialog, and that read recomposes the reader.
            ActionRow(
                icon = Icons.Default.DeleteSweep,
                text = "Удалить сообщения",
                tint = DangerRed,
                onClick = { showDeleteMessagesDialog.value = true }
            )
            ThinDivider()
            ActionRow(
                icon = Icons.Default.Block,
                text = "Заблокировать",
                tint = DangerRed,
                onClick = {}
            )
        }
    }
}
