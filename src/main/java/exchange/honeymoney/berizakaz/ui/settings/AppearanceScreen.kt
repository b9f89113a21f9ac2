package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

// Экран внешнего вида: тема и размер текста; значения живут только в remember, как в ParametersScreen
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppearanceScreen(onBack: () -> Unit) {
    var darkTheme by remember { mutableStateOf(true) }
    var textSize by remember { mutableStateOf(15f) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Внешний вид") },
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
            Spacer(Modifier.height(32.dp))
        }
    }
}
