/*
 * A key function that ignores its item and always returns null.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

internal object ChatPickItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
