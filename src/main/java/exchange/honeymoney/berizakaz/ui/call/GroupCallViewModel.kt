/*
 * Fetches a LiveKit token for a chat room through the injected API and publishes the result as a
 * read-only state flow. The state stays in its initial loading value until fetchToken is called.
 */
package exchange.honeymoney.berizakaz.ui.call

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.LiveKitTokenRequest
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupCallViewModel @Inject constructor(
    private val api: CourierApiService,
) : ViewModel() {

    private val _state = MutableStateFlow(GroupCallState())
    val state: StateFlow<GroupCallState> = _state.asStateFlow()

    fun fetchToken(matrixRoomId: String) {
        viewModelScope.launch {
            try {
                // Each non-alphanumeric character becomes an underscore, so "!ab:x.y" gives
                // "group__ab_x_y".
                val roomName = "group_" + matrixRoomId.replace(Regex("[^a-zA-Z0-9]"), "_")
                val resp = api.getLiveKitToken(LiveKitTokenRequest(roomName))
                // A null livekitUrl is stored as an empty string.
                _state.value = GroupCallState(
                    token = resp.token,
                    livekitUrl = resp.livekitUrl ?: "",
                    isLoading = false,
                )
            } catch (e: Exception) {
                // Any exception stops loading with an empty token, and the error may be null.
                _state.value = GroupCallState(isLoading = false, error = e.message)
            }
        }
    }
}
