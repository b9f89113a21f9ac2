/*
 * Copies the details of the view model's room from each emitted room list into chat state: its
 * name, member count, direct flag and auto-delete seconds, along with the whole list.
 */
package exchange.honeymoney.berizakaz.ui.chat

import exchange.honeymoney.berizakaz.data.repository.ChatRoom

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RoomListCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<List<ChatRoom>> {

    override suspend fun emit(rooms: List<ChatRoom>) {
        // If the room is absent, state is left untouched, so the stored rooms list is not
        // refreshed either.
        rooms.find { it.roomId == viewModel.roomId }?.let { room ->
            viewModel._state.update { s ->
                s.copy(
                    roomName = room.name,
                    memberCount = room.memberCount,
                    isDirect = room.isDirect,
                    autoDeleteSeconds = room.autoDeleteSeconds,
                    rooms = rooms,
                )
            }
        }
    }
}
