/*
 * Shows one selected user as an input chip that is always marked selected and labelled with the
 * user's name; clicking it removes that user from the shared selectedUsers list.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material3.InputChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

@Composable
private fun NewChatDialogRemoveUserChip(
    selectedUsers: SnapshotStateList<UserDto>,
    user: UserDto,
) {
    InputChip(
        selected = true,
        onClick = { selectedUsers.remove(user) },
        label = { NewChatDialogUserName(user) },
    )
}
