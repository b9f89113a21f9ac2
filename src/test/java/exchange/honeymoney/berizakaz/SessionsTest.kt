/*
 * Signs dispatcher in twice: in the app through AppState, and as a second device TEST_dispatcher
 * through StandIn.signIn. The test then ends the second device from "Активные устройства" and
 * checks both the on-screen list and the Matrix devices endpoint, which must afterwards list only
 * the app's own device.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class SessionsTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "dispatcher" to "dispatch123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun terminatedSessionLeavesTheListAndTheStandIn() {
        StandIn.signIn("dispatcher", "dispatch123")   // a second device, TEST_dispatcher
        compose.openProfile()
        compose.onNodeWithText("Активные устройства").performScrollTo().performClick()
        compose.waitForText("ID: TEST_dispatcher")
        // Clicks the clickable node next to the "ID: TEST_dispatcher" text, so the action hits
        // that device's row and not the app's own.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("ID: TEST_dispatcher"))).performClick()
        compose.onNodeWithText("Завершить").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("ID: TEST_dispatcher")).fetchSemanticsNodes().isEmpty() }

        // The devices query uses the app's own Matrix token, so it sees dispatcher's remaining
        // devices.
        val matrixToken = runBlocking { state.store.getMatrixToken() }
        @Suppress("UNCHECKED_CAST")
        val devices = StandIn.call("GET", "_matrix/client/v3/devices", matrixToken)["devices"] as List<Map<String, Any?>>
        assertEquals(listOf(runBlocking { state.store.getMatrixDeviceId() }), devices.map { it["device_id"] })
    }
}
