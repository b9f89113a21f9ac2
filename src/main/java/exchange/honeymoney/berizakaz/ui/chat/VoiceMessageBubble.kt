/*
 * Plays voice and audio messages with a MediaPlayer built on the first tap, fetching media with
 * the auth headers from mediaHeaders. The player, the play flag, the polled position and the total
 * length are all keyed by url. A LaunchedEffect keyed on isPlaying polls the player's position.
 * The waveform fill and the countdown are both derived from positionMs over totalMs on every
 * recomposition.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The homeserver serves media only with the user's Matrix token, as the app's image loader sends it. */
internal suspend fun mediaHeaders(context: Context): Map<String, String> =
    SessionStore(context.applicationContext).getMatrixToken()?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap()

/**
 * A voice or audio message: play/pause, the waveform (filled up to the played position) and the
 * time, counting down the rest while playing. The player is made on the first tap and released
 * when the bubble leaves the screen.
 */
@Composable
internal fun VoiceMessageBubble(
    url: String,
    durationMs: Long,
    waveform: List<Int>,
    isMe: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var player by remember(url) { mutableStateOf<MediaPlayer?>(null) }
    var isPlaying by remember(url) { mutableStateOf(false) }
    var positionMs by remember(url) { mutableLongStateOf(0L) }
    // Starts from the duration carried in the message; when that is zero or negative, the prepared
    // callback replaces it with the player's own duration.
    var totalMs by remember(url) { mutableLongStateOf(durationMs) }
    DisposableEffect(url) {
        onDispose { player?.release() }
    }
    // Restarts whenever isPlaying flips. While it is true, the loop samples the position every 200
    // ms; when it is false, the new run exits at once, so polling stops on pause or completion.
    LaunchedEffect(isPlaying) {
        while (isPlaying) {
            positionMs = player?.currentPosition?.toLong() ?: 0L
            delay(200)
        }
    }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The button background depends on isMe: a 30% alpha accent for the user's own messages,
        // and the full accent otherwise.
        IconButton(
            onClick = {
                val current = player
                if (current != null && isPlaying) {
                    current.pause()
                    isPlaying = false
                } else if (current != null) {
                    current.start()
                    isPlaying = true
                } else {
                    scope.launch {
                        val headers = mediaHeaders(context)
                        try {
                            val created = MediaPlayer()
                            player = created
                            created.setDataSource(context, Uri.parse(url), headers)
                            created.setOnPreparedListener {
                                // Fills in a missing duration before starting, so the countdown
                                // and the waveform fill have a denominator.
                                if (totalMs <= 0L) totalMs = it.duration.toLong()
                                it.start()
                                isPlaying = true
                            }
                            // Completion resets the position, so the waveform returns to unfilled
                            // and the label shows the full length again.
                            created.setOnCompletionListener {
                                isPlaying = false
                                positionMs = 0L
                            }
                            created.prepareAsync()
                        } catch (e: Exception) {
                            Log.e("VoiceMessage", "play error", e)
                        }
                    }
                }
            },
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(if (isMe) AccentBlue.copy(alpha = 0.3f) else AccentBlue)
        ) {
            Icon(
                imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = if (isPlaying) "Пауза" else "Воспроизвести",
                tint = TextPrimary
            )
        }
        Spacer(Modifier.width(8.dp))
        Column {
            // Without a waveform the bars are flat; values are scaled to the loudest one.
            val bars = waveform.ifEmpty { List(30) { 1 } }
            val loudest = (bars.maxOrNull() ?: 1).coerceAtLeast(1)
            // The fraction played. For example, 3000 ms of 12000 ms gives 0.25; with no known
            // total it stays 0.
            val played = if (totalMs > 0L) positionMs.toFloat() / totalMs else 0f
            Row(
                modifier = Modifier.height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // At most 40 bars are drawn. Each bar is 4 dp plus up to 20 dp, so a value of 50
                // with a loudest of 100 gives 14 dp, and the tallest bar fills the 24 dp row. A
                // bar is coloured when its index is below played times the drawn count: at 0.25
                // with 30 bars, indices 0 to 7 are lit.
                bars.take(40).forEachIndexed { index, value ->
                    Box(
                        Modifier
                            .width(2.dp)
                            .height((4 + 20f * value / loudest).dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(if (index < played * bars.size.coerceAtMost(40)) AccentBlue else TextSecondary)
                    )
                }
            }
            // While playing, the label counts down the remaining time; when paused or stopped, it
            // shows the full length.
            val shownMs = if (isPlaying) totalMs - positionMs else totalMs
            // Clamped at zero so a position past the total cannot show negative time; integer
            // division drops the milliseconds.
            val seconds = (shownMs.coerceAtLeast(0L) / 1000).toInt()
            // For example, 75 s becomes 1:15. Minutes are not padded, and seconds always have two
            // digits.
            Text(text = "%d:%02d".format(seconds / 60, seconds % 60), color = TextSecondary, fontSize = 11.sp)
        }
    }
}
