/*
 * Key function that returns null for every item, whatever it is.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
