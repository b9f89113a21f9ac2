package exchange.honeymoney.berizakaz.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TypingUsersCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Map<String, List<String>>> {

    override suspend fun emit(typing: Map<String, List<String>>) {
        // A room missing from the map means nobody is typing, which also clears isTyping.
        val users = typing[viewModel.roomId] ?: emptyList()
        viewModel._state.update { s ->
            s.copy(typingUserNames = users, isTyping = users.isNotEmpty())
        }
    }
}
