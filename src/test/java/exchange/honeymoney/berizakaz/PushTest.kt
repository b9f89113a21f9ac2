/*
 * Drives the app's FCM service directly. push builds a RemoteMessage from the given data pairs and
 * hands it to a MessioFirebaseService set up by Robolectric, and the tests read what was posted
 * through the shadow NotificationManager. No one is signed in, and the compose rule is empty
 * because activities are launched by hand.
 */
package exchange.honeymoney.berizakaz

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import exchange.honeymoney.berizakaz.service.MessioFirebaseService
import exchange.honeymoney.berizakaz.ui.call.IncomingCallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Pushes as FCM delivers them to the app's messaging service. */
@RunWith(AndroidJUnit4::class)
class PushTest {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val notifications = context.getSystemService(NotificationManager::class.java)

    /**
     * Each call sets up a new service instance, so every push is a separate onMessageReceived.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(MessioFirebaseService::class.java)
            .onMessageReceived(RemoteMessage.Builder("test@fcm").setData(mapOf(*data)).build())

    @Test
    fun eachMessageNotificationOpensItsOwnRoom() {
        push("title" to "Анна", "body" to "Где заказ?", "roomId" to "!a:localhost")
        push("title" to "Олег", "body" to "Готово", "roomId" to "!b:localhost")

        val opened = shadowOf(notifications).allNotifications.map {
            shadowOf(it.contentIntent).savedIntent.getStringExtra("roomId")
        }
        // The ids are compared as sets, so notification order does not matter. A set of two also
        // shows that the second push did not replace the first notification.
        assertEquals(setOf("!a:localhost", "!b:localhost"), opened.toSet())
    }

    @Test
    fun aDeclinedCallStopsRinging() {
        push("type" to "call", "callerName" to "Анна", "callId" to "call-1", "isVideo" to "false")
        val ringing = shadowOf(notifications).getNotification(MessioFirebaseService.CALL_NOTIFICATION_ID)
        val screen = shadowOf(ringing.fullScreenIntent).savedIntent
        // The full-screen intent must target IncomingCallActivity. That same intent is then
        // launched, so the screen receives the push's extras.
        assertEquals(IncomingCallActivity::class.java.name, screen.component!!.className)

        ActivityScenario.launch<IncomingCallActivity>(screen).use {
            compose.onNodeWithText("Анна").assertExists()
            compose.onNodeWithContentDescription("Отклонить").performClick()
            assertNull(shadowOf(notifications).getNotification(MessioFirebaseService.CALL_NOTIFICATION_ID))
        }
    }

    @Test
    fun theNotificationsDeclineActionStopsRinging() {
        push("type" to "call", "callerName" to "Анна", "callId" to "call-2", "isVideo" to "false")
        val ringing = shadowOf(notifications).getNotification(MessioFirebaseService.CALL_NOTIFICATION_ID)

        // The decline action is found by its title "Отклонить" and its pending intent is sent, the
        // same as a tap on the notification button.
        ringing.actions.first { it.title == "Отклонить" }.actionIntent.send()
        // Runs any work the send queued on the main looper before checking that the ringing
        // notification is gone.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(notifications).getNotification(MessioFirebaseService.CALL_NOTIFICATION_ID))
    }
}
