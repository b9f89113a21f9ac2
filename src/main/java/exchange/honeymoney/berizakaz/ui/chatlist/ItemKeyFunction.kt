/*
 * Turns a key function that takes an item into one that takes an index over the given list.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

internal class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
