package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.dangerRed
import exchange.honeymoney.berizakaz.ui.theme.textPrimary

/**
 * Created once at top level, so every caller gets the same lambda instance instead of a new one on
 * each recomposition.
 */
internal val closeIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = textPrimary)
}
/**
 * Tinted dangerRed, unlike the close icon.
 */
internal val deleteIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = dangerRed)
}
