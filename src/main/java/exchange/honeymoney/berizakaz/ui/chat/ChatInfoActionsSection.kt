/*
 * Draws a full-width dark card holding six action rows separated by thin dividers, for use as an
 * item inside a lazy list. Most rows only set a caller-owned dialog flag to true, so the caller
 * hosts those dialogs and must reset the flags itself. The media row hands the room id outward,
 * and the leave row routes through the view model before the caller's callback runs.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import exchange.honeymoney.berizakaz.ui.profile.ThinDivider

@Composable
internal fun LazyItemScope.ChatInfoActionsSection(
  viewModel: ChatInfoViewModel,
  roomId: String,
  onRoomDeleted: () -> Unit,
  showInviteDialog: MutableState<Boolean>,
  showInviteLinkDialog: MutableState<Boolean>,
  showDeleteMessagesDialog: MutableState<Boolean>,
  onOpenMediaGallery: (String) -> Unit,
) {
  Surface(
    modifier = Modifier.fillMaxWidth(),
    color = DarkSurface,
  ) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
        // Writing to a MutableState triggers recomposition wherever the caller reads it, which is
        // how the dialog appears.
        ActionRow(Icons.Default.PersonAdd, "Пригласить участника", AccentBlue) { showInviteDialog.value = true }
        ThinDivider()
        ActionRow(Icons.Default.Link, "Ссылка-приглашение", AccentBlue) { showInviteLinkDialog.value = true }
        ThinDivider()
        // The screen does not open the gallery itself; it passes roomId to the caller's navigation
        // handler.
        ActionRow(Icons.Default.PhotoLibrary, "Медиа", AccentBlue) { onOpenMediaGallery(roomId) }
        ThinDivider()
        ActionRow(Icons.Default.Notifications, "Уведомления", TextSecondary) { }
        ThinDivider()
        ActionRow(Icons.Default.DeleteSweep, "Удалить сообщения", DangerRed) { showDeleteMessagesDialog.value = true }
        ThinDivider()
        ActionRow(Icons.AutoMirrored.Filled.ExitToApp, "Покинуть группу", DangerRed) {
        // onRoomDeleted is given to deleteRoom as its callback rather than called here, so leaving
        // the screen waits on the view model invoking it.
        viewModel.deleteRoom { onRoomDeleted() }
        }
      }
  }
}
