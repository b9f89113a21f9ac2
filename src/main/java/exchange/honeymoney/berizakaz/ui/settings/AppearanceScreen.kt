package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

// Экран внешнего вида: тема и размер текста; значения живут только в remember, как в ParametersScreen
@Composable
fun AppearanceScreen(onBack: () -> Unit) {
    var darkTheme by remember { mutableStateOf(true) }
    var textSize by remember { mutableStateOf(15f) }

    SettingsScreenFrame("Внешний вид", onBack) {
        SettingsSection("Тема") {
            ParamToggle("Тёмная тема", "Тёмное оформление приложения", darkTheme) { darkTheme = it }
        }
        SettingsSection("Размер текста") {
            // The sample line is drawn at the chosen size, so the slider shows its effect here.
            Text("Размер текста: ${textSize.toInt()}", color = TextPrimary, fontSize = textSize.sp)
            Slider(
                value = textSize,
                onValueChange = { textSize = it },
                valueRange = 12f..20f,
                steps = 7,
                colors = SliderDefaults.colors(thumbColor = AccentBlue, activeTrackColor = AccentBlue)
            )
        }
    }
}
