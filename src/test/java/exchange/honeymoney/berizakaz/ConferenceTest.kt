/*
 * Checks that joining a listed meeting puts a WebView over the app with the meeting URL, and that
 * leaving removes it. The meeting page is a classic View, not a Compose node, so webViews()
 * collects it by walking the window's view tree depth first. The URL is read from Robolectric's
 * WebView shadow and must match the activity's activeConferenceUrl. Camera and microphone are
 * granted before anything runs, so the app asks no permission.
 */
package exchange.honeymoney.berizakaz

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class ConferenceTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Collects every WebView under the decor view, nested ones included, in tree order.
     */
    private fun webViews(): List<WebView> {
        val found = mutableListOf<WebView>()
        fun walk(view: View) {
            if (view is WebView) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(compose.activity.window.decorView)
        return found
    }

    @Test
    fun aCreatedConferenceShowsAboveTheAppAndLeavingClearsIt() {
        // Granted through the shadow application before the join, so the app can go straight to
        // the meeting.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // A meeting someone else has started; a slash in its name stays inside the route's one segment.
        val (curator, _) = StandIn.signIn("curator", "curator123")
        // Creating a token as curator for this room name makes the meeting appear in ivan's list.
        StandIn.call("POST", "livekit/token", curator, mapOf("roomName" to "Склад 3/Планёрка"))
        compose.openDrawer()
        compose.onNodeWithText("Конференции").performClick()
        compose.waitForText("Склад 3/Планёрка")
        compose.onNodeWithText("Join").performClick()

        // The WebView is attached after the tap returns, hence the wait.
        compose.waitUntil(10_000) { webViews().isNotEmpty() }
        val url = shadowOf(webViews().single()).lastLoadedUrl
        // URLEncoder form-encodes the name: the space becomes "+" and the slash becomes "%2F",
        // keeping the name a single query value.
        val room = URLEncoder.encode("Склад 3/Планёрка", "UTF-8")
        // startsWith allows further parameters after name; the URL is passed as the failure
        // message.
        assertTrue(url, url.startsWith("${BuildConfig.LIVEKIT_MEET_URL}/?room=$room&name=${URLEncoder.encode("Иван Соколов", "UTF-8")}"))
        assertEquals(url, compose.activity.activeConferenceUrl.value)
        // ConferenceScreen has left; the conference list is under the overlay.
        compose.onNodeWithText("Склад 3/Планёрка").assertExists()

        // Minimising leaves an expand control, so the conference stays active.
        compose.onNodeWithContentDescription("Свернуть").performClick()
        compose.onNodeWithContentDescription("Развернуть").assertExists()
        compose.onNodeWithContentDescription("Покинуть конференцию").performClick()
        // Lets the leave action's state change settle before the state is read.
        compose.waitForIdle()
        // Leaving clears the active URL and removes every WebView from the tree.
        assertNull(compose.activity.activeConferenceUrl.value)
        assertTrue(webViews().isEmpty())
    }
}
