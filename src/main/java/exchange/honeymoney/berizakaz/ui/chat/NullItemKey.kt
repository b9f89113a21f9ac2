/*
 * Key function that ignores its argument and always returns null.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
