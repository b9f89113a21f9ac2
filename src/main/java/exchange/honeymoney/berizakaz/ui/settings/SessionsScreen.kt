/*
 * Shows the user's sessions as a settings screen, driven by the state flow of SessionsViewModel.
 * Devices are split into the current one and all others by comparing each device_id with
 * state.currentDeviceId. Other devices can be ended one at a time through a confirmation dialog,
 * or all at once with no confirmation; both paths call model.terminateSession. DeviceItem draws
 * each row, taking its label from getDeviceDisplayName, its icon and tint from
 * getDeviceIconAndColor, and its activity line from formatLastSeen. While state.isLoading is true
 * only a spinner is shown.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Tablet
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.data.remote.MatrixDevice
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The view model comes from Hilt unless a caller passes one. The confirmation dialog is composed
 * after the Scaffold, so it depends only on showTerminateDialog and not on the loading branch.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionsScreen(
    onBack: () -> Unit,
    model: SessionsViewModel = hiltViewModel()
) {
    val state by model.state.collectAsStateWithLifecycle()
    // Holds the device waiting for confirmation, and null means no dialog. Confirming or
    // dismissing resets it to null. It is kept with remember, not rememberSaveable, so it does not
    // survive recreation of the activity.
    var showTerminateDialog by remember { mutableStateOf<MatrixDevice?>(null) }

    // find returns the first match only. If nothing matches, currentDevice is null and the
    // current-session section is skipped. When currentDeviceId is null, devices whose device_id is
    // also null count as matching.
    val currentDevice = state.devices.find { it.device_id == state.currentDeviceId }
    // This is the exact complement of the match above, so every device with the current id is kept
    // out of this list, even if only the first one is shown as current.
    val otherDevices = state.devices.filter { it.device_id != state.currentDeviceId }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Текущие сессии") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, "Назад", tint = TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface, titleContentColor = TextPrimary
                )
            )
        },
        containerColor = DarkBackground
    ) { padding ->
        if (state.isLoading) {
            // Loading replaces the whole list. The Scaffold padding keeps the spinner clear of the
            // top bar.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AccentBlue, strokeWidth = 3.dp)
            }
        } else {
            // Scrolls vertically because the sections, the bulk button and the error can be taller
            // than the screen.
            Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
            ) {
                // Текущий сеанс
                if (currentDevice != null) {
                    // Passing isCurrent = true and a null onTerminate hides the close button, so
                    // the user's own session cannot be ended from here.
                    SettingsSection(title = "Текущий сеанс") {
                        DeviceItem(
                            device = currentDevice,
                            isCurrent = true,
                            onTerminate = null
                        )
                    }
                }

                // Другие сеансы
                if (otherDevices.isNotEmpty()) {
                    // The title carries the count, for example three other devices give "Другие
                    // сеансы (3)".
                    SettingsSection(title = "Другие сеансы (${otherDevices.size})") {
                        otherDevices.forEachIndexed { i, device ->
                            DeviceItem(
                                device = device,
                                isCurrent = false,
                                onTerminate = { showTerminateDialog = device }
                            )
                            // Dividers go only between rows. With three devices they follow
                            // indices 0 and 1, and none comes after the last row.
                            if (i < otherDevices.size - 1) {
                                HorizontalDivider(
                                    Modifier.padding(start = 56.dp),
                                    thickness = 0.5.dp, color = Divider
                                )
                            }
                        }
                    }
                } else {
                    // With no other devices the section still appears, holding a placeholder
                    // message instead of rows.
                    SettingsSection(title = "Другие сеансы") {
                        Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                            Text("Нет других активных сессий",
                                color = TextHint, fontSize = 15.sp)
                        }
                    }
                }

                // Завершить все остальные сессии
                if (otherDevices.isNotEmpty()) {
                    Surface(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        color = DarkSurface
                    ) {
                        // Calls terminateSession once for each device in the otherDevices list
                        // from this composition, with no dialog. A null device_id is passed as an
                        // empty string.
                        TextButton(
                            onClick = {
                                otherDevices.forEach { model.terminateSession(it.device_id ?: "") }
                            },
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                            colors = ButtonDefaults.textButtonColors(contentColor = DangerRed)
                        ) {
                            Icon(Icons.Default.Logout, null, Modifier.size(20.dp))
                            Spacer(Modifier.width(8.dp))
                            Text("Завершить все остальные сессии", fontSize = 15.sp)
                        }
                    }
                }

                // The error box appears only while state.error is non-null. It sits below the
                // session list inside the scrolling column.
                state.error?.let { err ->
                    Surface(
                        Modifier.fillMaxWidth().padding(16.dp, vertical = 8.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = DangerRed.copy(0.15f)
                    ) {
                        Text(err, Modifier.padding(12.dp), color = DangerRed, fontSize = 14.sp)
                    }
                }

                Spacer(Modifier.height(32.dp))
            }
        }
    }

    // Диалог подтверждения
    showTerminateDialog?.let { device ->
        AlertDialog(
            onDismissRequest = { showTerminateDialog = null },
            confirmButton = {
                TextButton(onClick = {
                    model.terminateSession(device.device_id ?: "")
                    showTerminateDialog = null
                }) { Text("Завершить", color = DangerRed) }
            },
            dismissButton = {
                TextButton(onClick = { showTerminateDialog = null }) { Text("Отмена") }
            },
            title = { Text("Завершить сеанс?") },
            text = {
                Text(
                    "Завершить сеанс \"${getDeviceDisplayName(device)}\"?",
                    color = TextSecondary, fontSize = 15.sp
                )
            },
            containerColor = DarkSurface
        )
    }
}

/**
 * Draws one device as a row: a tinted circular icon, a text column that takes the remaining width
 * through weight(1f), and an optional close button at the end.
 */
@Composable
private fun DeviceItem(
    device: MatrixDevice,
    isCurrent: Boolean,
    onTerminate: (() -> Unit)?
) {
    // Destructures the Pair returned by getDeviceIconAndColor, so the circle and the glyph always
    // share one colour.
    val (icon, color) = getDeviceIconAndColor(device)
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The circle background uses the same colour at 20% alpha, while the icon inside uses it
        // at full strength.
        Box(
            Modifier.size(40.dp).clip(CircleShape)
                .background(color.copy(0.2f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, Modifier.size(22.dp), tint = color)
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(getDeviceDisplayName(device), color = TextPrimary,
                fontSize = 15.sp, fontWeight = FontWeight.Medium)
            if (isCurrent) {
                Text("Этот сеанс", color = AccentGreen, fontSize = 13.sp)
            }
            // formatLastSeen returns an empty string for a null or zero timestamp, and in that
            // case the line is left out.
            val lastSeen = formatLastSeen(device.last_seen_ts)
            if (lastSeen.isNotEmpty()) {
                Text(lastSeen, color = TextHint, fontSize = 12.sp)
            }
            // The IP line is shown only when last_seen_ip is present.
            device.last_seen_ip?.let {
                Text("IP: $it", color = TextHint, fontSize = 11.sp)
            }
            // The ID line is always shown, with a dash when device_id is null.
            Text("ID: ${device.device_id ?: "—"}", color = TextHint, fontSize = 11.sp)
        }
        // Both conditions must hold for the button to appear. A non-current row without a callback
        // also shows no button.
        if (!isCurrent && onTerminate != null) {
            IconButton(onClick = onTerminate, Modifier.size(36.dp)) {
                Icon(Icons.Default.Close, null, Modifier.size(18.dp), tint = DangerRed)
            }
        }
    }
}

/**
 * Checks in a fixed order and returns the first hit: a non-blank display_name, then a fallback
 * text for a null id, then patterns in the id. For example, a 13-character id with no matching
 * pattern becomes "Сеанс " plus its first 8 characters and "...", while "ab12" becomes "Сеанс
 * ab12".
 */
private fun getDeviceDisplayName(device: MatrixDevice): String {
    // Попробуем получить полезное имя устройства
    val name = device.display_name
    if (!name.isNullOrBlank()) return name

    val deviceId = device.device_id ?: return "Неизвестное устройство"

    // Если ID похож на тип клиента, покажем это
    return when {
        // The checks ignore case and run top to bottom, so an id containing both ANDROID and
        // BERIZAKAZ gives "Android App".
        deviceId.contains("ANDROID", ignoreCase = true) -> "Android App"
        deviceId.contains("BERIZAKAZ", ignoreCase = true) -> "Messio"
        deviceId.startsWith("TWEB_", ignoreCase = true) ||
        deviceId.startsWith("web_", ignoreCase = true) -> "Веб-клиент"
        // Ids of up to 10 characters are shown in full. Longer ones are cut to 8 characters.
        deviceId.length <= 10 -> "Сеанс $deviceId"
        else -> "Сеанс ${deviceId.take(8)}..."
    }
}

/**
 * Lowercases both the id and the name, with null treated as empty, so every check ignores case,
 * and the first matching branch wins. For example, an id "xyz" with the name "Chrome Browser"
 * gives Computer in blue, while the id "android_web" gives the green phone icon because the
 * Android branch is checked first.
 */
private fun getDeviceIconAndColor(device: MatrixDevice): Pair<ImageVector, Color> {
    val id = (device.device_id ?: "").lowercase()
    val name = (device.display_name ?: "").lowercase()

    return when {
        id.contains("android") || name.contains("android") ->
            Icons.Default.PhoneAndroid to AccentGreen
        // iPhone and iOS sessions reuse the PhoneAndroid glyph and are told apart only by the blue
        // tint.
        id.contains("iphone") || id.contains("ios") || name.contains("iphone") ->
            Icons.Default.PhoneAndroid to AccentBlue
        id.contains("tweb") || id.contains("web") || name.contains("web") ||
        name.contains("browser") ->
            Icons.Default.Computer to AccentBlue
        // Here "tablet" is matched only in the id and "ipad" only in the name.
        id.contains("tablet") || name.contains("ipad") ->
            Icons.Default.Tablet to AccentBlue
        else -> Icons.Default.Computer to TextSecondary
    }
}

/**
 * ts is read as epoch milliseconds through Date(Long). Null and 0 both mean no data and give an
 * empty string. A timestamp on today's calendar day, in the default time zone, gives "today at
 * HH:mm". Anything else, yesterday at 23:50 for example, gets the full dd.MM.yyyy HH:mm form.
 */
private fun formatLastSeen(ts: Long?): String {
    if (ts == null || ts == 0L) return ""
    val d = Date(ts)
    // cal1 holds the current moment and cal2 holds the timestamp. Comparing both day-of-year and
    // year keeps the same date in another year from counting as today.
    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance().apply { time = d }
    return if (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
        && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
        "Активен сегодня в ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(d)}"
    } else {
        "Активен ${SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(d)}"
    }
}
