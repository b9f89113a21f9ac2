package exchange.honeymoney.berizakaz.data.remote

import android.util.Log
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.di.AppModule
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Online status and live courier positions, polled from the courier backend every few seconds:
 * `users` carries isOnline/lastSeenAt and `locations` the positions. It has its own client, since
 * only the SessionStore is injected; polling waits while no courier token is stored, so connect()
 * is safe before sign-in.
 */
@Singleton
class PresenceTracker @Inject constructor(
    private val sessionStore: SessionStore,
) {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var pollJob: Job? = null

    // Its own client, built the way the app's courier client is
    private val api: CourierApiService by lazy {
        AppModule.provideCourierApiService(AppModule.provideRetrofit(AppModule.provideMoshi(), sessionStore))
    }

    // Courier user id → presence
    private val _presenceMap = MutableStateFlow<Map<String, UserPresence>>(emptyMap())
    val presenceMap: StateFlow<Map<String, UserPresence>> = _presenceMap.asStateFlow()

    // Data-less ticks; a slow collector sees the latest one only
    private val _updateTick = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val updateTick: SharedFlow<Unit> = _updateTick.asSharedFlow()

    private val _locationTick = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val locationTick: SharedFlow<Unit> = _locationTick.asSharedFlow()

    // The most recently changed courier position
    private val _locationUpdate = MutableStateFlow<LocationDto?>(null)
    val locationUpdate: StateFlow<LocationDto?> = _locationUpdate.asStateFlow()

    // Last known position per courier id, to tell which ones moved
    private val knownLocations = mutableMapOf<String, LocationDto>()

    @Synchronized
    fun connect() {
        if (pollJob?.isActive == true) return
        pollJob = scope.launch {
            while (isActive) {
                if (sessionStore.getCourierToken() != null) {
                    refreshPresence()
                    refreshLocations()
                }
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    private suspend fun refreshPresence() {
        try {
            val users = api.getUsers()
            _presenceMap.value = users.associate { user ->
                user.id to UserPresence(userId = user.id, isOnline = user.isOnline == true, lastSeenAt = user.lastSeenAt)
            }
            _updateTick.tryEmit(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Presence refresh failed: ${e.message}")
        }
    }

    private suspend fun refreshLocations() {
        try {
            val locations = api.getLocations()
            val changed = locations.filter { location ->
                val known = knownLocations[location.courierId]
                known == null || known.latitude != location.latitude || known.longitude != location.longitude
            }
            locations.forEach { knownLocations[it.courierId] = it }
            changed.lastOrNull()?.let { _locationUpdate.value = it }
            _locationTick.tryEmit(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Location refresh failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "PresenceTracker"
        private const val POLL_INTERVAL_MS = 5_000L
    }
}
