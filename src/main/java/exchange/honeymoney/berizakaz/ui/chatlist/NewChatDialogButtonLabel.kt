/*
 * Shows the create button's label with the number of selected users, for example "Создать (2)" for
 * two users; reading the SnapshotStateList's size makes the text update as users are added or
 * removed.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.sp

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

@Composable
internal fun RowScope.NewChatDialogButtonLabel(selectedUsers: SnapshotStateList<UserDto>) {
    Text(text ="Создать (${selectedUsers.size})", fontSize = 14.sp)
}
