/*
 * Maps a list index to its item's key via the given function.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal class ChatItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
