package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.sp

import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextHint

/**
 * Draws one media tab label, in the accent color when the shared selected-tab index equals this
 * tab's index and in the hint color otherwise.
 */
internal class MediaTabTitle(private val index: Int, private val title: String, private val selectedTab: MutableIntState) {
    @Composable
    operator fun invoke() {
        // Reading intValue here makes the label recompose when the selection changes, for example
        // from 0 to 1.
        val color = if (selectedTab.intValue == index) AccentBlue else TextHint
        Text(text = title, color = color, fontSize = 13.sp)
    }
}
