package exchange.honeymoney.berizakaz.ui.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import exchange.honeymoney.berizakaz.data.remote.AppVersionResponse
import exchange.honeymoney.berizakaz.ui.navigation.UpdateCheckHelper
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * Asks the server once, on first composition, whether a newer version exists, and offers its
 * download link. A required update cannot be dismissed: the dialog has no "later" button and
 * ignores outside taps and back.
 */
@Composable
fun UpdatePrompt(helper: UpdateCheckHelper = hiltViewModel()) {
    var update by remember { mutableStateOf<AppVersionResponse?>(null) }
    val context = LocalContext.current

    LaunchedEffect(Unit) { update = helper.checker.checkForUpdate() }

    update?.let { version ->
        AlertDialog(
            onDismissRequest = { if (!version.required) update = null },
            title = { Text("Доступна версия ${version.versionName}", color = TextPrimary) },
            text = { Text(listOfNotNull(version.changelog, version.url).joinToString("\n\n"), color = TextSecondary) },
            confirmButton = {
                // A required update keeps the dialog up after the link opens, so the user
                // returning to the app still cannot go on.
                TextButton(onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.url)))
                    if (!version.required) update = null
                }) { Text("Обновить", color = AccentBlue) }
            },
            dismissButton = if (version.required) null else {
                { TextButton(onClick = { update = null }) { Text("Позже", color = TextSecondary) } }
            },
            containerColor = DarkSurface
        )
    }
}
