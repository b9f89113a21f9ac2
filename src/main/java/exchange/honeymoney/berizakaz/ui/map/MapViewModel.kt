/*
 * Keeps the list of courier locations shown on the map. A full server load at start and every 60
 * seconds replaces the whole list. Between loads, each presence tick merges the tracker's latest
 * update into that list.
 */
package exchange.honeymoney.berizakaz.ui.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.LocationDto
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class MapViewModel @Inject constructor(
    private val api: CourierApiService,
    val presenceTracker: PresenceTracker,
) : ViewModel() {

    private val _locations = MutableStateFlow<List<LocationDto>>(emptyList())
    val locations: StateFlow<List<LocationDto>> = _locations.asStateFlow()

    init {
        loadLocations()

        // On each location tick, merge the latest live update into the list
        viewModelScope.launch {
            presenceTracker.locationTick.collect {
                // The tick only signals a change; the data comes from locationUpdate, and a null
                // value skips this tick.
                val update = presenceTracker.locationUpdate.value ?: return@collect
                val current = _locations.value.toMutableList()
                // Entries are matched by courierId, and -1 means the courier is not yet in the
                // list.
                val idx = current.indexOfFirst { it.courierId == update.courierId }
                val newDto = LocationDto(
                    courierId = update.courierId,
                    latitude = update.latitude,
                    longitude = update.longitude,
                    role = update.role,
                    employeeName = update.employeeName,
                    timestamp = update.timestamp,
                )
                // A known courier is updated in place. A new courier is added only if its role is
                // neither admin nor dispatcher.
                if (idx >= 0) {
                    current[idx] = newDto
                } else if (update.role !in listOf("admin", "dispatcher")) {
                    current.add(newDto)
                }
                // Assigning a new list, rather than changing the old one, makes the StateFlow
                // emit.
                _locations.value = current
            }
        }

        // Periodic full refresh every 60 s
        viewModelScope.launch {
            while (isActive) {
                // The first refresh comes 60 s after start, because init has already loaded once.
                delay(60_000)
                loadLocations()
            }
        }
    }

    fun loadLocations() {
        viewModelScope.launch {
            try {
                // Any failure is ignored, so the list already shown stays unchanged.
                _locations.value = api.getLocations()
            } catch (_: Exception) {}
        }
    }
}
