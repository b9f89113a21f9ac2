/*
 * Shows the app name from resources and the build's version name and code inside the shared
 * settings frame, with back handled by the frame.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.R
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * Static text, like EncryptionScreen: the app name and the version of this build.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    SettingsScreenFrame("О приложении", onBack) {
        Column(Modifier.padding(16.dp)) {
            // The name comes from the app_name string resource, so it follows the resource set the
            // device selects.
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge, color = TextPrimary)
            Spacer(Modifier.height(8.dp))
            // Both values are fixed when the app is built. A name of 1.2 with code 12 reads
            // "Версия 1.2 (12)".
            Text(
                "Версия ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                style = MaterialTheme.typography.bodyMedium,
                color = TextSecondary
            )
        }
    }
}
