/*
 * Supplies the top bar's voice and video call buttons. In group rooms both buttons call
 * onGroupCall with the room id and name, so they behave the same. In direct rooms each button
 * makes a call id, starts the call through the view model, then calls onCall. Voice passes false
 * and video passes true.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ChatScreenTopBarActions(
    private val onGroupCall: (String, String) -> Unit,
    private val roomId: String,
    private val stateDelegate: State<ChatUiState>,
    private val viewModel: ChatViewModel,
    private val onCall: (String, String, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(topAppBar: RowScope) {
        // isGroup is fixed at composition, but the room name is read again on each click.
        val isGroup = !stateDelegate.value.isDirect
        IconButton(
            onClick = {
                if (isGroup) {
                    onGroupCall(roomId, stateDelegate.value.roomName)
                } else {
                    // The id is "call_" plus the current epoch milliseconds, so a tap at
                    // millisecond 5000 gives call_5000.
                    val callId = "call_${System.currentTimeMillis()}"
                    // The view model gets the id before it is passed to onCall.
                    viewModel.initiateCall(callId, false)
                    onCall(callId, stateDelegate.value.roomName, false)
                }
            }
        ) {
            Icon(Icons.Default.Call, contentDescription = null)
        }
        IconButton(
            onClick = {
                if (isGroup) {
                    onGroupCall(roomId, stateDelegate.value.roomName)
                } else {
                    val callId = "call_${System.currentTimeMillis()}"
                    viewModel.initiateCall(callId, true)
                    onCall(callId, stateDelegate.value.roomName, true)
                }
            }
        ) {
            Icon(Icons.Default.Videocam, contentDescription = null)
        }
    }
}
