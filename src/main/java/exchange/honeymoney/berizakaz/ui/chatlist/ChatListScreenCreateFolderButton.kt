/*
 * Renders the confirm button of a create-folder dialog. When the shared name is not blank, a click
 * appends a new folder to the shared folder list and then sets the dialog flag to false.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import exchange.honeymoney.berizakaz.ui.theme.AccentGreen

internal class ChatListScreenCreateFolderButton(
    private val newFolderName: MutableState<String>,
    private val allFolders: MutableState<List<ChatFolder>>,
    private val showCreateFolderDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The enabled flag and the click check test the same condition, so a blank name both
        // disables the button and is ignored inside the handler. The name is trimmed, so "  Work "
        // is stored as "Work". Existing names are not checked, so a duplicate name adds a second
        // folder.
        TextButton(onClick = {
            if (!newFolderName.value.isBlank()) {
                // A newly created folder starts without any matching rooms.
                allFolders.value = allFolders.value + ChatFolder(newFolderName.value.trim(), { false })
                showCreateFolderDialog.value = false
            }
        }, enabled = !newFolderName.value.isBlank(), content = { Text("Создать", color = AccentGreen) })
    }
}
