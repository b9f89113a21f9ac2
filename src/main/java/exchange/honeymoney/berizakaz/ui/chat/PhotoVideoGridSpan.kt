/*
 * Turns a per-item span function into a per-index one. It runs the function in the same span scope
 * on items[index].
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal fun PhotoVideoGridSpan(
    span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    items: List<Any?>,
): LazyGridItemSpanScope.(Int) -> GridItemSpan = { index ->
    span(this, items.get(index))
}
