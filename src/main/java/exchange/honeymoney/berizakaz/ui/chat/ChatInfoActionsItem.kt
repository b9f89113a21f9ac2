/*
 * Draws a full-width row of three equal-width profile actions, followed by a 12dp gap, as one item
 * of a lazy list. Each action gets its behavior from the constructor: the message action calls
 * onMessage as is, the call action reads the room name from the shared state, and the more action
 * writes to a flag owned by the caller. This class only ever sets that flag to true and never
 * resets it.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ChatInfoActionsItem(
    private val onMessage: () -> Unit,
    private val onCall: (String) -> Unit,
    private val state: State<ChatInfoState>,
    private val showMoreSheet: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            ProfileAction(
                icon = Icons.AutoMirrored.Filled.Chat,
                label = "Сообщение",
                modifier = Modifier.weight(1f),
                onClick = onMessage,
            )
            ProfileAction(
                icon = Icons.Default.Call,
                label = "Звонок",
                modifier = Modifier.weight(1f),
                onClick = { onCall(state.value.roomName) },
            )
            ProfileAction(
                icon = Icons.Default.MoreHoriz,
                label = "Ещё",
                modifier = Modifier.weight(1f),
                onClick = { showMoreSheet.value = true },
            )
        }
        // The spacer sits outside the Row, so it adds 12dp below the whole action row.
        Spacer(Modifier.height(12.dp))
    }
}
