/*
 * Composable label for one drawer item, shown at 15sp. Selection switches the color from
 * TextPrimary to AccentBlue and the weight from Normal to SemiBold, matching
 * MainScreenIconContent's AccentBlue tint.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Label content
 */
class MainScreenLabelContent(
    private val item: DrawerItem,
    private val isSelected: Boolean,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = item.label,
            color = if (isSelected) AccentBlue else TextPrimary,
            fontSize = 15.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
