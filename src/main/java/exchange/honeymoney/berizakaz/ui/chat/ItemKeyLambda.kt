package exchange.honeymoney.berizakaz.ui.chat

/**
 * Turns a per-member key function into an index-based key lookup over a member list.
 */
internal class ItemKeyLambda(private val key: (MemberInfo) -> Any, private val items: List<MemberInfo>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        val value = items[index]
        return key(value)
    }
}
