/*
 * Renders the small status line under a message bubble, building each part from ChatMessage flags
 * in a fixed order: the silent icon, the edited label, the time, and then the ticks for my own
 * messages. formatFileSize here turns a byte count into a short label in Russian units with one
 * decimal.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The line under a message: silent mark, "изменено", the time (HH:mm), and for my own messages one
 * tick when sent or two blue ticks once read.
 */
@Composable
internal fun MessageMeta(message: ChatMessage, isMe: Boolean, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (message.isSilent) {
            Icon(
                imageVector = Icons.Default.NotificationsOff,
                contentDescription = "Без звука",
                modifier = Modifier.size(11.dp),
                tint = TextSecondary
            )
            Spacer(Modifier.width(3.dp))
        }
        if (message.isEdited) {
            Text(text = "изменено", color = TextSecondary, fontSize = 11.sp)
            Spacer(Modifier.width(4.dp))
        }
        // message.timestamp is read as epoch milliseconds and shown in the device's default time
        // zone, and a new formatter is built on each recomposition.
        Text(
            text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(message.timestamp)),
            color = TextSecondary,
            fontSize = 11.sp
        )
        // Ticks appear only when isMe is true; other people's messages end at the time.
        if (isMe) {
            Spacer(Modifier.width(3.dp))
            Icon(
                imageVector = if (message.isRead) Icons.Default.DoneAll else Icons.Default.Done,
                contentDescription = if (message.isRead) "Прочитано" else "Отправлено",
                modifier = Modifier.size(14.dp),
                tint = if (message.isRead) AccentBlue else TextSecondary
            )
        }
    }
}

/** A byte count in Russian units: "512 Б", "1,5 КБ", "2,3 МБ", "1,1 ГБ". */
internal fun formatFileSize(bytes: Long): String {
    // The Russian locale makes the decimal separator a comma whatever the device language is.
    val ru = Locale("ru")
    // Each step divides by 1024 and formats one decimal. For example, 1536 bytes gives "1,5 КБ"
    // and 1023 stays "1023 Б". 1048575 falls just below the МБ threshold, so it reads "1024,0 КБ".
    return when {
        bytes < 1024 -> "$bytes Б"
        bytes < 1024L * 1024 -> String.format(ru, "%.1f КБ", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(ru, "%.1f МБ", bytes / (1024.0 * 1024))
        else -> String.format(ru, "%.1f ГБ", bytes / (1024.0 * 1024 * 1024))
    }
}
