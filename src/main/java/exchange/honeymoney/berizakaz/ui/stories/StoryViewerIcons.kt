/*
 * Provides composable lambdas that draw a close icon and a delete icon, each with a content
 * description that accessibility services read aloud.
 */
package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

internal val closeIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = TextPrimary)
}
/**
 * Tinted DangerRed, unlike the close icon.
 */
internal val deleteIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = DangerRed)
}
