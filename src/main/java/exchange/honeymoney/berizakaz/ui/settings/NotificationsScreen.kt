/*
 * Sound, vibration and preview switches share one section, 12 dp apart. Each ParamToggle shows its
 * flag and writes the new value back through its lambda.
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

// Экран уведомлений: звук, вибрация и предпросмотр; флаги живут только в remember, как в ParametersScreen
@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    // All three start on. Because only remember holds them, leaving the screen and returning
    // resets them to on.
    var sound by remember { mutableStateOf(true) }
    var vibration by remember { mutableStateOf(true) }
    var preview by remember { mutableStateOf(true) }

    SettingsScreenFrame("Уведомления", onBack) {
        SettingsSection("Уведомления") {
            ParamToggle("Звук", "Звуковой сигнал при новом сообщении", sound) { sound = it }
            Spacer(Modifier.height(12.dp))
            ParamToggle("Вибрация", "Вибрировать при новом сообщении", vibration) { vibration = it }
            Spacer(Modifier.height(12.dp))
            ParamToggle("Предпросмотр", "Показывать текст сообщения в уведомлении", preview) { preview = it }
        }
    }
}
