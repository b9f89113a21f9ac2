/*
 * Draws the message composer row and reports the user's actions upward through callbacks; it holds
 * no message state of its own. The text comes from the caller in inputText, and every edit goes
 * back through onInputChange. A locally kept TextFieldValue preserves the cursor and selection
 * between those round trips. The right end switches on whether the text is blank: with text there
 * are schedule and send buttons, without it a hold-to-record microphone. The microphone calls
 * onVoiceRecord on press and onVoiceStop on release, always in that order.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.InputBarBg
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * The composer: attach, the text field (with a timer mark when the room deletes messages), the
 * silent-mode toggle, and then either schedule + send (when there is text) or the microphone, which
 * records while held and sends on release.
 */
@Composable
internal fun InputBar(
    inputText: String,
    isSending: Boolean,
    autoDeleteSeconds: Int,
    isSilentMode: Boolean,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onAttach: () -> Unit,
    onToggleSilent: () -> Unit,
    onVoiceRecord: () -> Unit,
    onVoiceStop: () -> Unit,
    onSchedule: () -> Unit,
) {
    // The press handler outlives recompositions, so it reads the callbacks through these.
    val currentOnVoiceRecord by rememberUpdatedState(onVoiceRecord)
    val currentOnVoiceStop by rememberUpdatedState(onVoiceStop)
    // Text set from outside (a picked mention, a message to edit) puts the cursor at its end.
    var field by remember { mutableStateOf(TextFieldValue(inputText, TextRange(inputText.length))) }
    // While the caller's text matches the last local edit, the local value is kept with its
    // selection and composition. When the text was changed from outside, a fresh value is built
    // with the cursor at the end. For example, if editing sets "hello" while the field holds "",
    // the cursor lands at 5.
    val shown = if (field.text == inputText) field else TextFieldValue(inputText, TextRange(inputText.length))
    Surface(color = InputBarBg) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            IconButton(onClick = onAttach) {
                Icon(Icons.Default.AttachFile, contentDescription = "Прикрепить", tint = TextSecondary)
            }
            TextField(
                value = shown,
                onValueChange = { field = it; onInputChange(it.text) },
                modifier = Modifier.weight(1f),
                placeholder = { Text(if (isSilentMode) "Сообщение без звука" else "Сообщение", color = TextHint) },
                trailingIcon = if (autoDeleteSeconds > 0) {
                    { Icon(Icons.Default.Timer, contentDescription = "Автоудаление", tint = AccentBlue) }
                } else null,
                maxLines = 5,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    cursorColor = AccentBlue
                )
            )
            IconButton(onClick = onToggleSilent) {
                Icon(
                    imageVector = if (isSilentMode) Icons.Default.NotificationsOff else Icons.Default.Notifications,
                    contentDescription = "Без звука",
                    tint = if (isSilentMode) AccentBlue else TextSecondary
                )
            }
            // Whitespace-only text counts as blank, so it shows the microphone instead of send.
            if (inputText.isNotBlank()) {
                IconButton(onClick = onSchedule) {
                    Icon(Icons.Default.Schedule, contentDescription = "Отложить", tint = TextSecondary)
                }
                // Send is disabled while a send is in progress, which blocks a second tap from
                // sending the same text again.
                IconButton(onClick = onSend, enabled = !isSending) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Отправить", tint = AccentBlue)
                }
            } else {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .pointerInput(Unit) {
                            // tryAwaitRelease returns both when the finger is lifted and when the
                            // gesture is cancelled, so every press that starts a recording also
                            // ends with onVoiceStop.
                            detectTapGestures(onPress = {
                                currentOnVoiceRecord()
                                tryAwaitRelease()
                                currentOnVoiceStop()
                            })
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Mic, contentDescription = "Голосовое сообщение", tint = TextSecondary)
                }
            }
        }
    }
}
