/*
 * Turns a per-item key function into a per-index one over items.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal fun PhotoVideoGridKey(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index ->
    key(items.get(index))
}
