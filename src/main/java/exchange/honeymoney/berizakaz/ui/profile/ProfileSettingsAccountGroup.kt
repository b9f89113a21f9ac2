/*
 * Renders the account part of the profile settings list as five SettingsItem rows stacked in a
 * Column, with ThinDivider lines between them. Each row's click hands one fixed route string to
 * the caller's onNavigate callback. This code holds no state of its own, and the actual screen
 * change is left to whoever supplies the callback.
 */
package exchange.honeymoney.berizakaz.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable

@Composable
fun ProfileSettingsAccountGroup(onNavigate: (String) -> Unit) {
    Column {
        SettingsItem(
            icon = Icons.Default.Person,
            title = "Учётная запись",
            subtitle = "Профиль, имя, аватар",
            onClick = { onNavigate("settings_account") }
        )
        // A divider sits only between two rows, never before the first or after the last, so five
        // rows get four dividers. A new row needs one extra divider placed before it.
        ThinDivider()
        SettingsItem(
            icon = Icons.Default.Devices,
            title = "Сеансы",
            subtitle = "Активные устройства",
            onClick = { onNavigate("settings_sessions") }
        )
        ThinDivider()
        SettingsItem(
            icon = Icons.Default.Palette,
            title = "Внешний вид",
            subtitle = "Тема, размер текста",
            onClick = { onNavigate("settings_appearance") }
        )
        ThinDivider()
        SettingsItem(
            icon = Icons.Default.Notifications,
            title = "Уведомления",
            subtitle = "Звук, вибрация, предпросмотр",
            onClick = { onNavigate("settings_notifications") }
        )
        ThinDivider()
        SettingsItem(
            icon = Icons.Default.Tune,
            title = "Параметры",
            subtitle = "Сообщения, медиа, приватность",
            onClick = { onNavigate("settings_parameters") }
        )
    }
}
