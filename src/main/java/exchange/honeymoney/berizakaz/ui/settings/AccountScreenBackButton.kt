package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Navigation is left to the caller; tapping only invokes onBack.
 */
@Composable
internal fun AccountScreenBackButton(
    onBack: () -> Unit
) {
    IconButton(onClick = onBack, content = `ComposableSingletons$AccountScreenKt`.`lambda-2`)
}
