/*
 * Content-type function that ignores its argument and always returns null.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
