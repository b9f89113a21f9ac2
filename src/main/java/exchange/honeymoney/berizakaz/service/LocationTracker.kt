/*
 * Subscribes to LocationManager updates from the GPS and network providers once a location
 * permission is granted. For each fix it launches an IO coroutine that posts latitude, longitude,
 * speed and heading for the courier id held in SessionStore. start() is synchronized and guarded
 * by started, so repeated calls register the listener only once. A failed upload is logged and
 * dropped, with no retry or queue.
 */
package exchange.honeymoney.berizakaz.service

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Posts this device's position for the signed-in courier. Fixes come from the platform
 * LocationManager; a fix that arrives while nobody is signed in is dropped.
 */
class LocationTracker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: CourierApiService,
    private val sessionStore: SessionStore,
) {
    /**
     * SupervisorJob keeps one failed upload from cancelling the scope, so later fixes still
     * upload.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Read and written only inside the synchronized start().
     */
    private var started = false

    /**
     * Fixes arrive on the main looper given to requestLocationUpdates; upload() moves the network
     * work to the IO dispatcher at once.
     */
    private val listener = LocationListener { location -> upload(location) }

    /**
     * Starts listening once a location permission is granted; without one it does nothing and may
     * be called again later. GPS needs the fine permission, the network provider either.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    fun start() {
        if (started) return
        val fine = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!fine && !coarse) return
        // A missing or wrongly typed service ends start() with started still false.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // Example: with only the coarse permission, GPS is filtered out and only the network
        // provider is registered; a provider the device lacks is not in allProviders at all.
        val providers = manager.allProviders.filter { provider ->
            (provider == LocationManager.GPS_PROVIDER && fine) || provider == LocationManager.NETWORK_PROVIDER
        }
        providers.forEach { provider ->
            manager.requestLocationUpdates(provider, MIN_INTERVAL_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper())
        }
        // Stays false when no provider matched, so a later start() may try again.
        started = providers.isNotEmpty()
    }

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun upload(location: Location) {
        scope.launch {
            // The courier id is read for every fix, so fixes after sign-out are dropped and a new
            // sign-in takes effect at once.
            val courierId = sessionStore.getUserId() ?: return@launch
            try {
                // Keys as LocationDto names them
                api.updateLocation(courierId, mapOf(
                    "latitude"  to location.latitude,
                    "longitude" to location.longitude,
                    "speed"     to location.speed.toDouble(),
                    "heading"   to location.bearing.toDouble()
                ))
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope is not logged as a failed upload.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Location upload failed: ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "LocationTracker"
        /**
         * With MIN_DISTANCE_M at 0, updates are limited by time alone, requested no more often
         * than every 10 s per provider.
         */
        private const val MIN_INTERVAL_MS = 10_000L
        private const val MIN_DISTANCE_M = 0f
    }
}
