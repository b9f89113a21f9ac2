/*
 * Exposes the room list and a loading flag as read-only state flows. Construction starts the first
 * fetch and load can refresh later; each call runs in its own view-model coroutine, so overlapping
 * calls may finish in any order.
 */
package exchange.honeymoney.berizakaz.ui.conference

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.LiveKitRoomDto
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads the list of available LiveKit rooms.
 */
@HiltViewModel
class ConferenceListViewModel @Inject constructor(
    private val api: CourierApiService,
    private val sessionStore: SessionStore
) : ViewModel() {

    private val _rooms = MutableStateFlow<List<LiveKitRoomDto>>(emptyList())
    val rooms: StateFlow<List<LiveKitRoomDto>> = _rooms.asStateFlow()

    /**
     * Starts true so observers see loading before the first fetch begins.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init { load() }

    fun load() { viewModelScope.launch {
        _loading.value = true
        // Any exception from the request is swallowed, leaving the previous list in place.
        try {
            val resp = api.getLiveKitRooms()
            try {
                _rooms.value = resp.rooms
            } catch (e: Exception) {}
        } catch (e: Exception) {}
        // Reached after either outcome, so loading clears on success or failure.
        _loading.value = false
    } }

    /** Returns the stored user name, or "User" if none is stored */
    suspend fun getUserName(): String = sessionStore.getUserName() ?: "User"
}
