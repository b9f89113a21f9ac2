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
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

// Экран голоса и видео: камера, микрофон и динамик в звонках; флаги живут только в remember, как в ParametersScreen
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VoiceVideoScreen(onBack: () -> Unit) {
    var camera by remember { mutableStateOf(true) }
    var microphone by remember { mutableStateOf(true) }
    var speaker by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Голос и видео") },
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
            SettingsSection("Звонки") {
                ParamToggle("Камера", "Включать камеру в видеозвонке", camera) { camera = it }
                Spacer(Modifier.height(12.dp))
                ParamToggle("Микрофон", "Включать микрофон при входе в звонок", microphone) { microphone = it }
                Spacer(Modifier.height(12.dp))
                ParamToggle("Динамик", "Громкая связь по умолчанию", speaker) { speaker = it }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}
