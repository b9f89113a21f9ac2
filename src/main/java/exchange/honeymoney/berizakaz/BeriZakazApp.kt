/*
 * Application entry point that Hilt injects. At process start it turns on Firebase crash and
 * analytics collection, connects the presence tracker, starts location tracking and requests the
 * messaging token. It also serves as Coil's image loader factory, so Coil's default loader fetches
 * images through the injected named OkHttp client.
 */
package exchange.honeymoney.berizakaz

import android.app.Application
import android.util.Log
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.HiltAndroidApp
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker
import exchange.honeymoney.berizakaz.service.LocationTracker
import javax.inject.Inject
import javax.inject.Named
import okhttp3.OkHttpClient

@HiltAndroidApp(Application::class)
class BeriZakazApp : Hilt_BeriZakazApp(), ImageLoaderFactory {
    @Inject @Named("matrixOkHttp") lateinit var matrixOkHttpClient: OkHttpClient
    @Inject lateinit var presenceTracker: PresenceTracker
    @Inject lateinit var locationTracker: LocationTracker

    override fun onCreate() {
        // The Hilt base class injects the fields during super.onCreate(), so the lateinit trackers
        // must not be read before this call.
        super.onCreate()
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        // Connect presence at app start
        presenceTracker.connect()
        locationTracker.start()

        // Fetch the FCM token and log when it is available
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Only success is logged, and the token value itself is not written; a failed task
                // produces no output.
                Log.d("MessioFCM", "FCM token received")
            }
        }
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .okHttpClient(matrixOkHttpClient)
            .crossfade(true)
            .build()
    }
}
