/*
 * Drives incoming and outgoing calls, room notifications and group call pushes through
 * MainActivity and IncomingCallActivity, with StandIn serving Matrix and the call backend. Each
 * test launches its own activity through ActivityScenario, so the compose rule is an empty one
 * that finds whichever activity is running. Other users act by calling StandIn directly. Pushes go
 * to a MessioFirebaseService built by Robolectric, and its notifications are read back from the
 * NotificationManager shadow, whose pending intents then launch the app. The call page is checked
 * through the WebView in the window: its last loaded URL and its MessioCall interface.
 */
package exchange.honeymoney.berizakaz

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import exchange.honeymoney.berizakaz.service.MessioFirebaseService
import exchange.honeymoney.berizakaz.ui.call.CallJsBridge
import exchange.honeymoney.berizakaz.ui.call.IncomingCallActivity
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** 1:1 and group calls as the app gets them: from Matrix sync, from the call push, from the group call push. */
@RunWith(AndroidJUnit4::class)
class CallTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    // Effects run dispatched, as on the main thread of a device; the default unconfined test
    // dispatcher would resume flow collectors on the emitting background thread.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = app.getSystemService(NotificationManager::class.java)

    @Test
    fun anIncomingMatrixCallRingsAndTheCallersHangupClosesIt() {
        // use closes the scenario when the block ends, so no activity stays running after the
        // test.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForMainScreen()
            val (_, curator) = StandIn.signIn("curator", "curator123")
            // Another user creates a direct room that invites the signed-in user; waiting for the
            // room's name shows that the app has synced the invite.
            val roomId = StandIn.call("POST", "_matrix/client/v3/createRoom", curator,
                mapOf("name" to "Куратор", "invite" to listOf("@ivan:localhost"), "is_direct" to true))["room_id"] as String
            compose.waitForText("Куратор", 30_000)

            // The call invite is sent as a room event; the ringing screen must appear and show the
            // caller's login.
            StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/send/m.call.invite/c1", curator,
                mapOf("call_id" to "call_1", "livekit_room" to "call_1", "type" to "audio", "version" to 1, "lifetime" to 60000))
            compose.waitForText("Входящий звонок", 30_000)
            compose.onNodeWithText("curator").assertExists()

            // A hangup carrying the same call_id must close the ringing screen and return the app
            // to the main screen.
            StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/send/m.call.hangup/c2", curator,
                mapOf("call_id" to "call_1", "version" to 1))
            compose.waitUntil(30_000) { compose.onAllNodes(hasText("Входящий звонок")).fetchSemanticsNodes().isEmpty() }
            compose.waitForMainScreen()
        }
    }

    @Test
    fun endingACallSendsTheHangupToItsRoom() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForMainScreen()
            val (_, curator) = StandIn.signIn("curator", "curator123")
            val roomId = StandIn.call("POST", "_matrix/client/v3/createRoom", curator,
                mapOf("name" to "Куратор смены", "invite" to listOf("@ivan:localhost"), "is_direct" to true))["room_id"] as String
            compose.waitForText("Куратор смены", 30_000)
            // Opens the room and waits for its editable field before looking for the call buttons.
            compose.onAllNodesWithText("Куратор смены").onFirst().performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            // The top bar's voice call button carries no label: it is the one left of the video button.
            val buttons = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
            // Keeps only the clickable button nodes whose top edge lies within 100 px of the root,
            // and remembers each node's index among all buttons.
            val topBar = compose.onAllNodes(buttons).fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top < 100f }
            // Sorted left to right, the second from last is taken. For example, with left edges at
            // 0, 800 and 900, the button at 800 is picked, and its remembered index addresses the
            // node.
            compose.onAllNodes(buttons)[topBar.sortedBy { it.value.boundsInRoot.left }.let { it[it.size - 2] }.index].performClick()
            compose.waitForText("Вызов...")
            // Reads the call_id from the invite the app sent into the room, so the hangup can be
            // matched against it later.
            val callId = awaitEvent(curator, roomId) { it["type"] == "m.call.invite" }.content()["call_id"]

            // The page reports the other side's arrival, then the end of the call.
            compose.waitUntil(10_000) { webViews(scenario).isNotEmpty() }
            // Robolectric's WebView shadow keeps the object registered under MessioCall, so the
            // test calls the bridge as the page would.
            val page = shadowOf(webViews(scenario).single()).getJavascriptInterface("MessioCall") as CallJsBridge
            // The other side's arrival is reported first, which brings up the end button; only
            // then is the end reported.
            page.onParticipantJoined()
            compose.waitForText("Завершить")
            page.onCallEnded()
            // The hangup must come from the signed-in user and carry the invite's call_id.
            awaitEvent(curator, roomId) {
                it["type"] == "m.call.hangup" && it["sender"] == "@ivan:localhost" && it.content()["call_id"] == callId
            }
            compose.waitForMainScreen()
        }
    }

    @Test
    fun aMessageNotificationOpensItsRoom() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForMainScreen()
            val (_, curator) = StandIn.signIn("curator", "curator123")
            val roomId = StandIn.call("POST", "_matrix/client/v3/createRoom", curator,
                mapOf("name" to "Склад на Мира", "invite" to listOf("@ivan:localhost")))["room_id"] as String
            StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/send/m.room.message/m1", curator,
                mapOf("msgtype" to "m.text", "body" to "Где заказ 17?"))
            compose.waitForText("Склад на Мира", 30_000)

            push("title" to "Склад на Мира", "body" to "Где заказ 17?", "roomId" to roomId)
            // The message notification is looked up by the room id's hashCode, and savedIntent is
            // the Intent its content intent would start.
            val open = shadowOf(shadowOf(notifications).getNotification(roomId.hashCode()).contentIntent).savedIntent
            // The app is running: the notification's intent reaches it as a new intent.
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, open) }
            compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForText("Где заказ 17?")
        }
    }

    @Test
    fun aCallAcceptedFromItsNotificationOpensConnectingWithTheSessionToken() {
        // No activity is running here; the push alone has to post the ringing notification with
        // its accept action.
        push("type" to "call", "callerName" to "Анна", "callId" to "call_7", "isVideo" to "false")
        val ringing = shadowOf(notifications).getNotification(MessioFirebaseService.CALL_NOTIFICATION_ID)
        val accept = shadowOf(ringing.actions.single { it.title == "Принять" }.actionIntent).savedIntent
        // The accept action starts the incoming-call screen in accept mode, which hands the call to MainActivity.
        ActivityScenario.launch<IncomingCallActivity>(accept).close()
        val handedOn = shadowOf(app).nextStartedActivity

        // Launched with the handed-on intent, the app shows the calling state with the caller's
        // name and no accept button.
        ActivityScenario.launch<MainActivity>(handedOn).use { scenario ->
            compose.waitForText("Вызов...", 30_000)
            compose.onNodeWithText("Анна").assertExists()
            compose.onNodeWithText("Принять").assertDoesNotExist()
            compose.waitUntil(10_000) { webViews(scenario).isNotEmpty() }
            val page = shadowOf(webViews(scenario).single())
            val token = runBlocking { state.store.getCourierToken() }
            // Compares the whole URL: call id, session token, URL-encoded caller name, video flag,
            // incoming flag and API base, so any change in order or encoding fails.
            assertEquals(
                "${BuildConfig.COURIER_API_URL}/webrtc-call.html?callId=call_7&token=$token&callerName=" +
                    URLEncoder.encode("Анна", "UTF-8") + "&isVideo=false&incoming=true&api=${BuildConfig.COURIER_API_URL}",
                page.lastLoadedUrl
            )
            assertTrue(page.getJavascriptInterface("MessioCall") != null)
        }
    }

    @Test
    fun aGroupCallPushOpensTheCallPageWithATokenFromTheStandIn() {
        // Both permissions are granted before the push, so the call page can load, unlike in the
        // next test.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        push("type" to "group_call", "callerName" to "curator", "roomName" to "group__abc_localhost", "matrixRoomId" to "!abc:localhost")
        val opened = shadowOf(shadowOf(notifications).getNotification(10000).contentIntent).savedIntent

        ActivityScenario.launch<MainActivity>(opened).use { scenario ->
            compose.waitUntil(30_000) { webViews(scenario).isNotEmpty() }
            val url = shadowOf(webViews(scenario).single()).lastLoadedUrl
            val page = Regex.escape("${BuildConfig.COURIER_API_URL}/group-call.html")
            // The URL must carry a 64-character alphanumeric token, the URL-encoded websocket
            // address and the caller as title.
            assertTrue(url, Regex("$page\\?token=[A-Za-z0-9]{64}&url=ws%3A%2F%2F127\\.0\\.0\\.1%3A7880&title=curator").matches(url))
            // The stand-in counts ivan in the LiveKit room the token was asked for.
            @Suppress("UNCHECKED_CAST")
            val rooms = StandIn.call("GET", "livekit/rooms", runBlocking { state.store.getCourierToken() })["rooms"] as List<Map<String, Any?>>
            // Shows that the token request reached StandIn for the room name sent in the push.
            assertTrue(rooms.toString(), rooms.any { it["name"] == "group__abc_localhost" })
        }
    }

    @Test
    fun aGroupCallWithoutPermissionsSaysSoInsteadOfSpinning() {
        push("type" to "group_call", "callerName" to "curator", "roomName" to "group__abc_localhost", "matrixRoomId" to "!abc:localhost")
        val opened = shadowOf(shadowOf(notifications).getNotification(10000).contentIntent).savedIntent

        ActivityScenario.launch<MainActivity>(opened).use { scenario ->
            compose.waitUntil(30_000) { scenario.lastPermissionRequest() != null }
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { -1 })
            }
            compose.waitForText("Нужны разрешения на микрофон")
        }
    }

    /** Waits until the room's timeline on the stand-in has an event matching [test], and returns it. */
    @Suppress("UNCHECKED_CAST")
    private fun awaitEvent(token: String, roomId: String, test: (Map<String, Any?>) -> Boolean): Map<String, Any?> {
        // Reads at most the newest 100 events, newest first, so an older matching event is not
        // found.
        fun events() = StandIn.call("GET", "_matrix/client/v3/rooms/$roomId/messages?dir=b&limit=100", token)["chunk"]
            as List<Map<String, Any?>>
        // The app's main looper runs meanwhile, for the work a request starts.
        compose.waitUntil(15_000) {
            // Idling compose on each poll lets the app's main looper run the work a request
            // started while StandIn is queried.
            compose.waitForIdle()
            events().any(test)
        }
        // Fetches again and returns the first match, which in this newest-first order is the
        // latest one.
        return events().first(test)
    }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.content() = this["content"] as Map<String, Any?>

    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(MessioFirebaseService::class.java)
            .onMessageReceived(RemoteMessage.Builder("test@fcm").setData(mapOf(*data)).build())
}

/**
 * Reads the last permission request Robolectric recorded for the activity, or null, on the
 * activity's thread through onActivity.
 */
private fun ActivityScenario<MainActivity>.lastPermissionRequest(): Any? {
    var request: Any? = null
    onActivity { request = shadowOf(it).lastRequestedPermission }
    return request
}

/** The WebViews in the activity's window. */
private fun webViews(scenario: ActivityScenario<out Activity>): List<WebView> {
    // Walks the decor view's tree depth first and collects every WebView; since WebView is itself
    // a ViewGroup, the walk also descends into it.
    val found = mutableListOf<WebView>()
    fun walk(view: View) {
        if (view is WebView) found += view
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    // onActivity runs the walk on the main thread, where the view tree may be touched.
    scenario.onActivity { walk(it.window.decorView) }
    return found
}
