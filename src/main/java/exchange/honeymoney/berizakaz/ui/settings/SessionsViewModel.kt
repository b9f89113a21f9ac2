/*
 * Loads the account's devices once, when the view model is created, and publishes them with the
 * locally stored device id as a read-only state flow. Every change copies the whole SessionsState,
 * so readers always get a complete snapshot. terminateSession removes a device on the server and
 * then drops it from the local list.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.MatrixApiService

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SessionsViewModel @Inject constructor(
    private val matrixApi: MatrixApiService,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _state = MutableStateFlow(SessionsState())
    val state: StateFlow<SessionsState> = _state.asStateFlow()

    init {
        loadDevices()
    }

    private fun loadDevices() {
        viewModelScope.launch {
            // The current id is published before the network call, so it is shown even when
            // fetching fails.
            val currentDevice = sessionStore.getMatrixDeviceId()
            _state.value = _state.value.copy(currentDeviceId = currentDevice)
            try {
                val response = matrixApi.getDevices()
                // Newest first; a missing last_seen_ts counts as 0, so timestamps 5, null, 9 sort
                // as 9, 5, null.
                val devices = response.devices?.sortedByDescending {
                    it.last_seen_ts ?: 0L
                } ?: emptyList()
                _state.value = _state.value.copy(devices = devices, isLoading = false)
            } catch (_: Exception) {
                _state.value = _state.value.copy(isLoading = false, error = "Не удалось загрузить сеансы")
            }
        }
    }

    fun terminateSession(deviceId: String) {
        viewModelScope.launch {
            try {
                matrixApi.deleteDevice(deviceId)
                // The list is filtered locally instead of being fetched again.
                val updated = _state.value.devices.filter { it.device_id != deviceId }
                _state.value = _state.value.copy(devices = updated)
            } catch (_: Exception) {
                // The device list stays unchanged, and the banner tells why
                _state.value = _state.value.copy(error = "Не удалось завершить сеанс")
            }
        }
    }
}
