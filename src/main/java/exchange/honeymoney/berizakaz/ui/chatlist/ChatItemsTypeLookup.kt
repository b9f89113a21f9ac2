/*
 * Maps a list index to the content-type function's result for that item.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

internal class ChatItemsTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
