/*
 * Runs the app's background classes directly, without the UI, against StandIn, with the admin
 * signed in through AppState. Each test builds one class by hand from the same store and checks
 * its effect by calling StandIn itself. waitFor is the shared polling loop: it drains
 * Robolectric's main looper between checks, so work posted there can run.
 */
package exchange.honeymoney.berizakaz

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker
import exchange.honeymoney.berizakaz.service.AppUpdateChecker
import exchange.honeymoney.berizakaz.service.LocationTracker
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.SuccessResult
import exchange.honeymoney.berizakaz.data.remote.interceptor.MatrixAuthInterceptor
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository
import exchange.honeymoney.berizakaz.di.AppModule
import exchange.honeymoney.berizakaz.di.MatrixModule
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The background services against the stand-in, each through its own class. */
@RunWith(AndroidJUnit4::class)
class BackgroundServicesTest {
    @get:Rule val state = AppState(signedIn = "admin" to "admin123")

    /**
     * Signs in straight against StandIn, without the app, and returns the token together with the
     * user's id.
     */
    private fun signedInUserId(login: String, password: String): Pair<String, String> {
        val response = StandIn.call("POST", "auth/signin", body = mapOf("identifier" to login, "password" to password))
        @Suppress("UNCHECKED_CAST")
        return response["token"] as String to (response["user"] as Map<String, Any?>)["id"] as String
    }

    /**
     * Polls the condition every 100 ms; with the default 20 000 ms that is roughly 200 rounds.
     * After the deadline it fails with "timed out".
     */
    private fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Robolectric's main looper runs posted callbacks only when it is idled. Without this
            // line, a condition fed by main-thread work would never turn true.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    @Test
    fun aCouriersOnlineStateAndPositionReachThePresenceTracker() {
        val tracker = PresenceTracker(state.store)
        tracker.connect()
        val (pavelToken, pavelId) = signedInUserId("pavel", "courier456")
        StandIn.call("POST", "locations/$pavelId", pavelToken, mapOf("latitude" to 55.75, "longitude" to 37.61))
        // Waits until the tracker's presence map marks the courier online after his first reported
        // position.
        waitFor { tracker.presenceMap.value[pavelId]?.isOnline == true }

        // He moves: the tracker's next refresh reports him as the courier whose position changed
        StandIn.call("POST", "locations/$pavelId", pavelToken, mapOf("latitude" to 55.76, "longitude" to 37.61))
        // Only a second position shows a move: the update must name this courier and carry the new
        // latitude, 55.76 instead of 55.75.
        waitFor { tracker.locationUpdate.value?.let { it.courierId == pavelId && it.latitude == 55.76 } == true }
    }

    @Test
    fun aFixFromTheLocationManagerReachesTheStandIn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Grants the permission through Robolectric's application shadow before the tracker is
        // started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        LocationTracker(app, appApi(state.store), state.store).start()

        // Robolectric delivers this fix to the location listeners registered with the manager.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 59.93
            longitude = 30.31
            time = System.currentTimeMillis()
        })

        val adminId = runBlocking { state.store.getUserId() }
        waitFor {
            @Suppress("UNCHECKED_CAST")
            val list = StandIn.call("GET", "locations", runBlocking { state.store.getCourierToken() })["list"] as List<Map<String, Any?>>
            // Matching both the signed-in user's id and the exact latitude sent means that only
            // this fix's report passes.
            list.any { it["courierId"] == adminId && it["latitude"] == 59.93 }
        }
    }

    @Test
    fun aThumbnailFromTheHomeserverLoadsThroughTheAppsImageLoader() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A 4×4 RGB image encoded as PNG in memory, so a real image can be uploaded and decoded.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val matrixToken = runBlocking { state.store.getMatrixToken() }
        val upload = OkHttpClient().newCall(Request.Builder()
            .url("${StandIn.server.baseUrl}/_matrix/media/v3/upload?filename=a.png")
            .header("Authorization", "Bearer $matrixToken")
            .post(png.toByteArray().toRequestBody("image/png".toMediaType())).build()).execute().use { it.body!!.string() }
        val mxc = Regex("mxc://[^\"]+").find(upload)!!.value
        // Builds the repository from the Matrix module's client factory with the auth interceptor,
        // so mxcToUrl gives the URL form the app produces.
        val repository = MatrixRepository(MatrixModule.provideMatrixApiService(
            MatrixModule.provideMatrixOkHttpClient(MatrixAuthInterceptor(state.store)), AppModule.provideMoshi()), state.store)

        // The homeserver's media needs the Matrix token, which only the app's client sends
        var result: ImageResult? = null
        // Both listeners set result, so the wait also ends on failure, and the assertion then
        // prints the failed result.
        app.imageLoader.enqueue(ImageRequest.Builder(app).data(repository.mxcToUrl(mxc))
            .listener(onSuccess = { _, r -> result = r }, onError = { _, r -> result = r }).build())
        waitFor { result != null }
        assertTrue(result.toString(), result is SuccessResult)
    }

    @Test
    fun theUpdateCheckOffersOnlyANewerVersion() {
        val checker = AppUpdateChecker(appApi(state.store))
        // Before StandIn's published version is changed, the check must return null.
        assertNull(runBlocking { checker.checkForUpdate() })
        try {
            // Publishes 4.7.0 for the second check. The finally block restores 4.6.4 even if the
            // assertion fails, because StandIn's state outlives the test.
            StandIn.server.setAppVersion(89, "4.7.0", "https://updates.invalid/4.7.0.apk", changelog = "Карта курьеров")
            assertEquals("4.7.0", runBlocking { checker.checkForUpdate() }?.versionName)
        } finally {
            StandIn.server.setAppVersion(88, "4.6.4", "https://updates.invalid/berizakaz-4.6.4.apk")
        }
    }
}
