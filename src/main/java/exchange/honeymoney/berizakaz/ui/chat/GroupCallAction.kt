/*
 * Starts a group call for roomId, reading the room name from state when clicked, not when built.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal class GroupCallAction(
    private val onGroupCall: Function2<String, String, Unit>,
    private val roomId: String,
    private val state: androidx.compose.runtime.State<ChatUiState>
) : Function0<Unit> {
    override fun invoke() {
        onGroupCall.invoke(roomId, state.value.roomName)
    }
}
