/*
 * Displays a recording timer whose value is recomputed from the wall clock against startTime
 * rather than counted up. This keeps it correct across recompositions and any gaps in the loop.
 * Tapping the delete icon only calls onStop, so stopping the recorder belongs to the caller.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Shown while a voice message is recorded: a red dot, the time since startTime (wall clock, m:ss)
 * and a button that cancels the recording.
 */
@Composable
internal fun VoiceRecordingBar(startTime: Long, onStop: () -> Unit) {
    // Seeded with the current elapsed time, so the first frame is already right instead of showing
    // 0:00 until the loop runs.
    var elapsedMs by remember(startTime) { mutableLongStateOf(System.currentTimeMillis() - startTime) }
    // Ticks every 500 ms until startTime changes or the bar leaves composition, either of which
    // cancels the loop. The display lags the true time by under half a second.
    LaunchedEffect(startTime) {
        while (true) {
            elapsedMs = System.currentTimeMillis() - startTime
            kotlinx.coroutines.delay(500)
        }
    }
    // Clamped at zero in case startTime is in the future. For example, 125300 ms gives 125 s,
    // shown as 2:05.
    val seconds = (elapsedMs.coerceAtLeast(0L) / 1000).toInt()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DarkSurfaceVariant)
            .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(DangerRed)
        )
        Spacer(Modifier.width(10.dp))
        Text(text = "Запись %d:%02d".format(seconds / 60, seconds % 60), color = TextPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        IconButton(onClick = onStop) {
            Icon(Icons.Default.Delete, contentDescription = "Отменить запись", tint = DangerRed)
        }
    }
}
