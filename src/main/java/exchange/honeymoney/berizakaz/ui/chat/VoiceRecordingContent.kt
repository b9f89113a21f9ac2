/*
 * Shows the voice recording bar with the recording's start time and a stop handler that tears down
 * the shared recorder state.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class VoiceRecordingContent(
    private val recordStartTime: androidx.compose.runtime.MutableLongState,
    private val mediaRecorder: MutableState<android.media.MediaRecorder?>,
    private val voiceFile: MutableState<java.io.File?>,
    private val isRecordingVoice: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: androidx.compose.animation.AnimatedVisibilityScope) {
        // Reading longValue during composition means the bar recomposes when a new recording start
        // time is set.
        val startTime = recordStartTime.longValue
        // Cancels the recording and discards the partially written file
        val onStop: () -> Unit = remember {
            {
                isRecordingVoice.value = false
                mediaRecorder.value?.let {
                    // stop() can throw, for example when no data was recorded yet; the error is
                    // ignored so that release() still runs.
                    try { it.stop() } catch (_: Exception) {}
                    it.release()
                }
                // Clearing the recorder reference shows other code that no recording is active.
                mediaRecorder.value = null
                voiceFile.value?.delete()
            }
        }
        VoiceRecordingBar(startTime = startTime, onStop = onStop)
    }
}
