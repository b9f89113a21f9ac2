/*
 * Wraps onItemClick and a fixed item into a click callback that takes no arguments.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal fun PhotoVideoGridItemClick(onItemClick: (MediaItem) -> Unit, item: MediaItem): () -> Unit = {
    onItemClick(item)
}
