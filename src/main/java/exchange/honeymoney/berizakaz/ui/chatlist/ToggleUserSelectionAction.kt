/*
 * Adds one user to, or removes them from, the shared selection list, depending on the checked flag
 * it receives.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.runtime.snapshots.SnapshotStateList
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

internal class ToggleUserSelectionAction(
    private val selectedUsers: SnapshotStateList<UserDto>,
    private val user: UserDto
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // If the user is not in the list, removing them leaves the list as it was.
        if (checked) selectedUsers.add(user) else selectedUsers.remove(user)
    }
}
