/*
 * Two switches, app lock and passcode, each in its own section of the shared settings frame.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

// Экран безопасности: блокировка и пароль; флаги живут только в remember, как в ParametersScreen
@Composable
fun SecurityScreen(onBack: () -> Unit) {
    // Both start off and return to off whenever the screen enters composition again.
    var appLock by remember { mutableStateOf(false) }
    var passcode by remember { mutableStateOf(false) }

    SettingsScreenFrame("Безопасность", onBack) {
        SettingsSection("Блокировка") {
            ParamToggle("Блокировка приложения", "Блокировать приложение при сворачивании", appLock) { appLock = it }
        }
        SettingsSection("Пароль") {
            ParamToggle("Код-пароль", "Запрашивать код-пароль при входе", passcode) { passcode = it }
        }
    }
}
