/*
 * Draws a back-arrow icon button in the theme's TextPrimary color and passes clicks straight to
 * the caller's onBack callback.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

@Composable
internal fun AccountScreenBackButton(
    onBack: () -> Unit
) {
    // The content description gives screen readers a label for the arrow.
    IconButton(onClick = onBack, content = { Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = TextPrimary) })
}
