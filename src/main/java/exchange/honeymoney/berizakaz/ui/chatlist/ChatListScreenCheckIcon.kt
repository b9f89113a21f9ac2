/*
 * Draws a check icon whose tint follows the shared inline name: the hint color while the name is
 * blank, accent blue otherwise.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextHint

internal class ChatListScreenCheckIcon(
    private val inlineName: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isBlank counts whitespace-only text as empty, so a name of three spaces still shows the
        // hint tint. Reading the state's value here makes the icon recompose whenever the name
        // changes.
        Icon(
            imageVector = Icons.Filled.Check, contentDescription = null,
            tint = if (inlineName.value.isBlank()) TextHint else AccentBlue,
        )
    }
}
