/*
 * Supplies a key function that ignores its item and always returns null.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal fun PhotoVideoGridDefaultKey(item: Any?): Any? {
    return null
}
