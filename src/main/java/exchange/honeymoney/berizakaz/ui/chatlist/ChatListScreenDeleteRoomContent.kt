/*
 * Builds the body of a delete dialog for one room fixed at construction. Two full-width buttons
 * are stacked with 8 dp between them, and each writes null to the shared nullable room state. Only
 * the delete button then asks the view model to leave the room.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

// Both buttons close the dialog; only the first leaves the selected room, the second cancels.
internal class ChatListScreenDeleteRoomContent(
    private val viewModel: ChatListViewModel,
    private val delRoom: ChatRoom,
    private val showDeleteDialog: MutableState<ChatRoom?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both buttons are 44 dp tall with 10 dp rounded corners. They differ only in container
        // color (danger red or surface variant) and label color.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The state is cleared first and leaveRoom is called afterwards with the id of the
            // room passed in at construction. That id therefore does not depend on the state that
            // was just cleared.
            Button(
                onClick = { showDeleteDialog.value = null; viewModel.leaveRoom(delRoom.roomId) },
                modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DangerRed),
                content = { Text("Удалить", color = Color.White) },
            )
            // Cancel only clears the state and never calls the view model, so the room is kept.
            Button(
                onClick = { showDeleteDialog.value = null },
                modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DarkSurfaceVariant),
                content = { Text("Отмена", color = TextPrimary) },
            )
        }
    }
}
