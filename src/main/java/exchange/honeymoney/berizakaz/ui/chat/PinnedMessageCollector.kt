/*
 * Handles room-update notifications that carry a room id. It acts only on the view model's own
 * room: it reloads messages, then stores that room's pinned message in state.
 */
package exchange.honeymoney.berizakaz.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PinnedMessageCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<String> {

    override suspend fun emit(updatedRoomId: String) {
        if (updatedRoomId == viewModel.roomId) {
            viewModel.loadMessages()
            // The pinned message is read inside the update lambda, so a contended update reads it
            // again.
            viewModel._state.update { s ->
                s.copy(pinnedMessage = viewModel.matrixRepository.getPinnedMessage(viewModel.roomId))
            }
        }
    }
}
