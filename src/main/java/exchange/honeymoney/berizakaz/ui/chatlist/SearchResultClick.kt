/*
 * Click handler bound to one search result; calling it passes that result's roomId to onChatClick.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

internal class SearchResultClick(
    private val onChatClick: (String) -> Unit,
    private val result: MessageSearchResult
) : Function0<Unit?> {
    override fun invoke() {
        onChatClick.invoke(result.roomId)
    }
}
