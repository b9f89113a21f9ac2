/*
 * Renders a green text button whose click sets the shared nullable room state to null, clearing
 * whichever room the add-to-folder dialog was showing.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen

internal class ChatListScreenAddToFolderDoneButton(
    private val showAddToFolderDialog: MutableState<ChatRoom?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click only writes null; it changes no folder or room data itself.
        TextButton(
            onClick = { showAddToFolderDialog.value = null },
            content = { Text("Готово", color = AccentGreen) },
        )
    }
}
