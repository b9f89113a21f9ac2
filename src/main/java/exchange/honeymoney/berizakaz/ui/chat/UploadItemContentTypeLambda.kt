/*
 * Maps an upload list index to its item's content type via the given function.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal class UploadItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
