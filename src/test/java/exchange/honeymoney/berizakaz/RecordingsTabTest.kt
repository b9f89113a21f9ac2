/*
 * A single test of the recordings tab, signed in as ivan on a PHONE-sized screen. The started
 * intent is read from the activity's shadow instead of opening a player.
 */
package exchange.honeymoney.berizakaz

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class RecordingsTabTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** The data file's recordings are listed with their sizes; a tap hands the file's stand-in URL to a player. */
    @Test
    fun recordingsListedFromTheDataFile() {
        compose.openTab("Записи")
        compose.waitForText("call-2025-03-15-1812.wav")
        compose.waitForText("2.0 КБ")
        compose.onNodeWithText("call-2025-03-14-0930.wav").performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${StandIn.server.baseUrl}/uploads/recordings/call-2025-03-14-0930.wav", intent.dataString)
        // Fetches the URL from the StandIn server, so the link must serve the file's 2044 bytes,
        // not merely be well formed.
        assertEquals(2044, URL(intent.dataString).readBytes().size)
    }
}
