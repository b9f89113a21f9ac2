/*
 * Turns a per-item content type function into a per-index one that reads items.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal fun PhotoVideoGridContentType(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index ->
    contentType(items.get(index))
}
