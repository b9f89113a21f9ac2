/*
 * Renders a cancel text button in the secondary text color; clicking it only sets the shared
 * create-folder flag to false.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

internal class ChatListScreenCancelButton(
    private val showCreateFolderDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The class holds no reference to any typed folder name, so that text is left as it was.
        TextButton(onClick = { showCreateFolderDialog.value = false }, content = { Text("Отмена", color = TextSecondary) })
    }
}
