package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// Effect body that runs a message search for the current query.
internal fun chatListScreenSearchEffect(
    viewModel: ChatListViewModel,
    searchQuery: MutableState<String>,
): suspend CoroutineScope.() -> Unit = {
    viewModel.searchMessages(searchQuery.value)
}
