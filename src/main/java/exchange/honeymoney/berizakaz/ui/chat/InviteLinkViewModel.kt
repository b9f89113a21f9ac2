/*
 * Keeps one chat invite link as observable state: loadLinks shows the first link the server
 * already has for a chat, and createLink asks it for a new one. Both launch in viewModelScope and
 * overwrite the same InviteLinkState, so if both run at once, whichever finishes later decides
 * what is shown.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class InviteLinkViewModel @Inject constructor(
    private val api: CourierApiService
) : ViewModel() {

    data class InviteLinkState(
        val link: String? = null,
        val linkId: String? = null,
        val isLoading: Boolean = false
    )

    private val _linkState = MutableStateFlow(InviteLinkState())
    val linkState: StateFlow<InviteLinkState> = _linkState.asStateFlow()

    fun loadLinks(chatId: String) {
        viewModelScope.launch {
            // Starts from a fresh state, so any link shown before disappears while loading.
            _linkState.value = InviteLinkState(isLoading = true)
            try {
                val links = api.getChatInviteLinks(chatId)
                val first = links.firstOrNull()
                if (first != null) {
                    // Only the first returned entry is used; its code and id are read by key and
                    // turned into strings.
                    val code = first["code"]?.toString() ?: ""
                    _linkState.value = InviteLinkState(
                        link = "https://invites.example/invite/$code",
                        linkId = first["id"]?.toString()
                    )
                } else {
                    _linkState.value = InviteLinkState()
                }
            } catch (_: Exception) {
                // Any failure clears the link and id.
                _linkState.value = InviteLinkState()
            }
        }
    }

    fun createLink(chatId: String) {
        viewModelScope.launch {
            // Unlike loadLinks, this keeps the current link visible while the new one is created.
            _linkState.value = _linkState.value.copy(isLoading = true)
            try {
                val result = api.createInviteLink(mapOf("chatId" to chatId))
                val code = result["code"]?.toString() ?: ""
                _linkState.value = InviteLinkState(
                    link = "https://invites.example/invite/$code",
                    linkId = result["id"]?.toString()
                )
            } catch (_: Exception) {
                // On failure the old link and id stay; only the loading flag is reset.
                _linkState.value = _linkState.value.copy(isLoading = false)
            }
        }
    }
}
