/*
 * Shows the hour and minute a message is scheduled to send, next to a close button that clears the
 * schedule by setting the shared state to null. The text and the button use the same MutableState,
 * so composables reading it recompose once it is cleared.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * scheduledTime holds epoch milliseconds and must be non-null while this row is composed, because
 * the text unwraps it with !!.
 */
internal class ChatScreenScheduledTimeRow(
    private val scheduledTime: MutableState<Long?>
) {

    // Shows the scheduled send time with a button that clears it
    @Composable
    operator fun invoke() {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Schedule,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = AccentBlue
            )
            Spacer(Modifier.width(6.dp))
            // The pattern drops the date and uses the 24-hour clock in the device's default time
            // zone, so a send at 9:05 PM tomorrow shows as 21:05.
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            Text(
                text = "Запланировано на " + format.format(Date(scheduledTime.value!!)),
                color = AccentBlue,
                fontSize = 13.sp
            )
            // The weighted spacer takes all leftover width, which pushes the close button to the
            // row's end.
            Spacer(Modifier.weight(1f))
            IconButton(
                onClick = {
                    scheduledTime.value = null
                },
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Отменить отправку",
                    modifier = Modifier.size(16.dp),
                    tint = AccentBlue
                )
            }
        }
    }
}
