/*
 * Maps a list index to the key function's result for that item.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

internal class ChatItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}
