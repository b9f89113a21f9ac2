/*
 * Handles a click on a user in the new-chat dialog. In group mode it toggles the user in the
 * shared selection list; otherwise it starts a direct chat.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

internal class NewChatDialogClickAction(
    private val isSelected: Boolean,
    private val selectedUsers: SnapshotStateList<UserDto>,
    private val user: UserDto,
    private val onCreateDm: (UserDto) -> Unit,
    private val isGroupModeState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Group mode is read when the click happens, so switching modes changes what a click does
        // without building a new action.
        if (isGroupModeState.value) {
            if (isSelected) selectedUsers.remove(user) else selectedUsers.add(user)
        } else {
            onCreateDm(user)
        }
    }
}
