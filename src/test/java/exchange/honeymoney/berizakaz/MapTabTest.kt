/*
 * Signed in as dispatcher, the app's map tab lists couriers whose positions were posted over HTTP.
 * courierSession gives each courier's token and id, and the posted coordinates show with five
 * decimals. The second test moves a courier after the tab is open and expects the new position to
 * replace the row while the fix time stays known.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class MapTabTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "dispatcher" to "dispatch123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aCouriersPostedPositionIsListed() {
        // courierSession yields the courier's token and id; the id names the location path.
        val (token, id) = courierSession("pavel", "courier456")
        StandIn.call("POST", "locations/$id", token, mapOf("latitude" to 59.93863, "longitude" to 30.31413))
        compose.openTab("Карта")
        compose.waitForText("Павел Орлов")
        compose.waitForText("59.93863, 30.31413")
    }

    /** A move picked up by the presence poll (every 5 s) replaces the row and keeps its fix time. */
    @Test
    fun aLiveMoveKeepsTheTimeOfTheFix() {
        val (token, id) = courierSession("ivan", "courier123")
        StandIn.call("POST", "locations/$id", token, mapOf("latitude" to 55.75580, "longitude" to 37.61730))
        compose.openTab("Карта")
        compose.waitForText("55.75580, 37.61730")
        StandIn.call("POST", "locations/$id", token, mapOf("latitude" to 55.76000, "longitude" to 37.62000))
        // 20 s leaves time for several rounds of the 5 s presence poll.
        compose.waitForText("55.76000, 37.62000", timeoutMs = 20_000)
        // No row may lose its fix time after the move.
        compose.onAllNodes(hasText("время неизвестно")).assertCountEquals(0)
    }
}
