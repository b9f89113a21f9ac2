package exchange.honeymoney.berizakaz.ui.chat

import exchange.honeymoney.berizakaz.data.remote.UserPresence

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PresenceCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Map<String, UserPresence>> {

    override suspend fun emit(presence: Map<String, UserPresence>) {
        val s = viewModel._state.value
        // Only named direct rooms are matched against presence; group rooms never receive online
        // status here.
        if (!s.isDirect || s.roomName.isBlank()) return
        // A direct room has no explicit peer here, so match the user by the room's display name.
        val userPresence = presence.values.find { p ->
            s.roomName.contains(p.userId, ignoreCase = true) ||
                p.userId.contains(
                    s.roomName.lowercase().replace(" ", ""),
                )
        }
        // With no match, peerIsOnline and peerLastSeen keep their previous values rather than being
        // cleared.
        if (userPresence != null) {
            viewModel._state.update { current ->
                current.copy(
                    peerIsOnline = userPresence.isOnline,
                    peerLastSeen = userPresence.lastSeenAt,
                )
            }
        }
    }
}
