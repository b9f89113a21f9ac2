/*
 * Supplies the per-index body of a lazy channel list by looking up the channel, building a click
 * action bound to the view model and that channel, drawing the row, then a thin divider inset from
 * the start edge.
 */
package exchange.honeymoney.berizakaz.ui.channels

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.Divider

/** Renders one channel row followed by an indented Divider. */
class ChannelsItemContent(
    private val items: List<Channel>,
    private val viewModel: ChannelViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this throws.
        val item = items[index]
        // Keyed on both view model and channel, so the same action instance survives recomposition
        // until either changes.
        val onClick = remember(viewModel, item) {
            ChannelClickAction(viewModel, item)
        }
        ChannelItem(item, onClick)
        // Drawn after every row, the last one included.
        HorizontalDivider(
            modifier = Modifier.padding(start = 76.dp),
            thickness = 0.5.dp,
            color = Divider
        )
    }
}
