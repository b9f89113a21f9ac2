/*
 * Renders a back-arrow icon button, tinted with the primary text colour, that calls onBack when
 * tapped.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

@Composable
fun ChatScreenNavIcon(onBack: () -> Unit) {
    IconButton(onClick = { onBack() }) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Назад",
            tint = TextPrimary
        )
    }
}
