/*
 * Holds the recordings list and a loading flag for the UI. It fetches from CourierApiService as
 * soon as the ViewModel is created and again on each load call.
 */
package exchange.honeymoney.berizakaz.ui.recordings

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
class RecordingsViewModel @Inject constructor(
    private val api: CourierApiService
) : ViewModel() {
    private val _recordings = MutableStateFlow<List<RecordingDto>>(emptyList())
    val recordings: StateFlow<List<RecordingDto>> = _recordings.asStateFlow()

    /**
     * Starts true because init begins a load immediately.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            try {
                _recordings.value = api.getRecordings().recordings
            } catch (e: Exception) {
                // Keep the current list when the request fails.
            }
            // Runs after both a success and a caught exception, so the flag clears either way.
            _loading.value = false
        }
    }
}
