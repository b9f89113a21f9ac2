/*
 * Adapts a per-member content-type function into the index-based form that lazy items expect.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal class ItemContentTypeLambda(
    private val contentType: (MemberInfo) -> Any?,
    private val items: List<MemberInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val value = items[index]
        return contentType(value)
    }
}
