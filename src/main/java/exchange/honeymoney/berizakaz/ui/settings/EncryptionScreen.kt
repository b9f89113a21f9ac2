/*
 * Shows a settings page with a back-arrow top bar and one fixed line of secondary text about
 * encryption. The page holds no state. Its only interaction is the back button, which calls the
 * onBack callback passed in by the caller.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults.topAppBarColors are marked
 * experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EncryptionScreen(onBack: () -> Unit) {
    // The content lambda's padding is applied before the 16 dp margin, so the text sits below the
    // top bar.
    Scaffold(
        containerColor = DarkBackground,
        topBar = {
            TopAppBar(
                title = { Text("Опции шифрования", color = TextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The button shows only an icon, so contentDescription is what screen
                        // readers announce for it.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface,
                    titleContentColor = TextPrimary
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
        ) {
            // The message is a fixed string, and nothing on this screen reads or changes any
            // encryption setting.
            Text(
                "Информация о шифровании доступна в полной версии приложения",
                style = MaterialTheme.typography.bodyMedium,
                color = TextSecondary
            )
        }
    }
}
