/*
 * Composable icon for one drawer item. It uses the item's label as the content description and is
 * tinted AccentBlue when selected, TextSecondary otherwise.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * Icon content
 */
class MainScreenIconContent(
    private val item: DrawerItem,
    private val isSelected: Boolean,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = item.icon,
            contentDescription = item.label,
            tint = if (isSelected) AccentBlue else TextSecondary
        )
    }
}
