/*
 * Camera, microphone and speaker switches in one "Звонки" section, spaced 12 dp apart, inside the
 * shared settings frame.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Экран голоса и видео: камера, микрофон и динамик в звонках; флаги живут только в remember, как в ParametersScreen
@Composable
fun VoiceVideoScreen(onBack: () -> Unit) {
    // Camera and microphone start on and speaker starts off. Each value resets on the next visit,
    // because only remember holds it.
    var camera by remember { mutableStateOf(true) }
    var microphone by remember { mutableStateOf(true) }
    var speaker by remember { mutableStateOf(false) }

    SettingsScreenFrame("Голос и видео", onBack) {
        SettingsSection("Звонки") {
            ParamToggle("Камера", "Включать камеру в видеозвонке", camera) { camera = it }
            Spacer(Modifier.height(12.dp))
            ParamToggle("Микрофон", "Включать микрофон при входе в звонок", microphone) { microphone = it }
            Spacer(Modifier.height(12.dp))
            ParamToggle("Динамик", "Громкая связь по умолчанию", speaker) { speaker = it }
        }
    }
}
