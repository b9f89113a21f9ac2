/*
 * Passes the sender name unchanged to the onNavigateToProfile callback it was built with.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal class NavigateToProfileAction(
    private val onNavigateToProfile: Function1<String, Unit>
) : Function1<String, Unit> {
    override fun invoke(senderName: String) {
        onNavigateToProfile.invoke(senderName)
    }
}
