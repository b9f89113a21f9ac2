/*
 * Renders the security and connection part of the profile settings as four SettingsItem rows in a
 * Column, with a ThinDivider between neighbours. Clicking a row only calls onNavigate with that
 * row's fixed route, so the caller decides what each route opens.
 */
package exchange.honeymoney.berizakaz.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.runtime.Composable

@Composable
fun ProfileSettingsSecurityGroup(onNavigate: (String) -> Unit) {
    Column {
        SettingsItem(
            icon = Icons.Default.Mic,
            title = "Голос и видео",
            subtitle = "Камера, микрофон, динамик",
            onClick = { onNavigate("settings_voice_video") }
        )
        ThinDivider()
        SettingsItem(
            icon = Icons.Default.VpnKey,
            title = "VPN и Прокси",
            subtitle = "Настройки подключения",
            onClick = { onNavigate("settings_proxy") }
        )
        ThinDivider()
        SettingsItem(
            icon = Icons.Default.Shield,
            title = "Безопасность",
            subtitle = "Блокировка, пароль",
            onClick = { onNavigate("settings_security") }
        )
        ThinDivider()
        // No divider follows this last row, so the group's lower edge is left to whatever layout
        // encloses it.
        SettingsItem(
            icon = Icons.Default.Lock,
            title = "Шифрование",
            subtitle = "Ключи E2E, верификация",
            onClick = { onNavigate("settings_encryption") }
        )
    }
}
