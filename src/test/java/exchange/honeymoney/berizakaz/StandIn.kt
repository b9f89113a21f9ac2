package exchange.honeymoney.berizakaz

import androidx.test.core.app.ApplicationProvider
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.stubs.StandInServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * The stand-in servers of stubs/, started once per test JVM on the port that the build points the
 * app at (pom.xml: standin.port and the berizakaz.* URL properties).
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer(File(System.getProperty("standin.users", "stubs/users.json")))
            .start(System.getProperty("standin.port", "18765").toInt())
    }
}

/**
 * Runs before the activity starts: the stand-in is up and the app begins with the session given
 * (none by default; the session store outlives a test, as the data store is one per process).
 */
class AppState(private val signedIn: Pair<String, String>? = null) : ExternalResource() {
    override fun before() {
        StandIn.server
        val store = SessionStore(ApplicationProvider.getApplicationContext())
        runBlocking { store.clear() }
    }
}
