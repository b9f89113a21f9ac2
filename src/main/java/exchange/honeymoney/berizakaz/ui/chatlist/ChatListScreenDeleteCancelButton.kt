/*
 * Dismisses the delete confirmation: clicking the Отмена text button sets showDeleteDialog back to
 * null, which drops the room that the context sheet's delete action stored there.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import exchange.honeymoney.berizakaz.data.repository.ChatRoom

@Composable
private fun ChatListScreenDeleteCancelButton(showDeleteDialog: MutableState<ChatRoom?>) {
    TextButton(
        onClick = { showDeleteDialog.value = null },
        content = { Text("Отмена") },
    )
}
