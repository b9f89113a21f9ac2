/*
 * Shows a scrollable settings screen of seven on/off options, grouped under message, media and
 * privacy headings, with a top bar whose back arrow calls the caller's onBack. ParametersScreen
 * owns every toggle's value and passes each one, with a setter lambda, to ParamToggle, which only
 * draws a row and reports taps. The values live in remembered Compose state, so they last across
 * recompositions but are lost when the screen leaves composition, and nothing here reads or saves
 * them elsewhere.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

// Экран параметров: разделы сообщений, медиа и приватности с переключателями
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParametersScreen(onBack: () -> Unit) {
    // Every option starts as true. Plain remember, not rememberSaveable, means a configuration
    // change such as rotation resets all seven back to true.
    var sendByEnter by remember { mutableStateOf(true) }
    var autoDownloadMedia by remember { mutableStateOf(true) }
    var showOnlineStatus by remember { mutableStateOf(true) }
    var readReceipts by remember { mutableStateOf(true) }
    var typingIndicator by remember { mutableStateOf(true) }
    var linkPreview by remember { mutableStateOf(true) }
    var autoPlayGif by remember { mutableStateOf(true) }

    // The content lambda must apply the given padding, or the first rows would be drawn under the
    // top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Параметры") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, "Назад")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface,
                    titleContentColor = TextPrimary
                )
            )
        },
        containerColor = DarkBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            // Each group is passed to SettingsSection as a content lambda; the 12.dp spacers sit
            // only between toggles, so a group of n toggles has n − 1 gaps.
            SettingsSection("Сообщения") {
                // The trailing lambda writes the Switch's new value back into the matching state
                // variable. That triggers a recomposition that passes the updated checked value
                // down. Without it the switch would snap back to its old position.
                ParamToggle("Отправка по Enter", "Отправлять сообщение по нажатию Enter", sendByEnter) { sendByEnter = it }
                Spacer(Modifier.height(12.dp))
                ParamToggle("Предпросмотр ссылок", "Показывать превью ссылок в чатах", linkPreview) { linkPreview = it }
                Spacer(Modifier.height(12.dp))
                ParamToggle("Индикатор набора", "Показывать, когда вы печатаете", typingIndicator) { typingIndicator = it }
            }
            SettingsSection("Медиа") {
                ParamToggle("Автозагрузка медиа", "Автоматически скачивать фото и видео", autoDownloadMedia) { autoDownloadMedia = it }
                Spacer(Modifier.height(12.dp))
                ParamToggle("Автовоспроизведение GIF", "Воспроизводить анимации автоматически", autoPlayGif) { autoPlayGif = it }
            }
            SettingsSection("Приватность") {
                ParamToggle("Статус онлайн", "Показывать ваш статус в сети", showOnlineStatus) { showOnlineStatus = it }
                Spacer(Modifier.height(12.dp))
                ParamToggle("Отчёты о прочтении", "Сообщать о прочтении сообщений", readReceipts) { readReceipts = it }
            }
            // The final gap keeps the last privacy toggle from touching the bottom edge when the
            // list is scrolled to its end.
            Spacer(Modifier.height(32.dp))
        }
    }
}

// Строка параметра: заголовок и подсказка слева, переключатель справа
@Composable
internal fun ParamToggle(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The row is stateless: it shows whatever checked it is given and forwards taps to
    // onCheckedChange, leaving storage to the caller.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all width the Switch does not need. This pins the
        // switch to the right edge, and a long title or subtitle wraps instead of pushing the
        // switch off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 15.sp)
            Text(subtitle, color = TextHint, fontSize = 12.sp)
        }
        // Only the checked-state colours are overridden; the unchecked thumb and track keep the
        // SwitchDefaults values.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = TextPrimary, checkedTrackColor = AccentBlue)
        )
    }
}
