package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Chat info's rights for a user made on the stand-in, whose login holds another user's ("ivanova"
 * holds "ivan"). A class of its own: the app's user signs in through the form once he exists.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class ChatInfoRightsTest {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun anAdminManagesAGroupHeDidNotCreate() {
        StandIn.call("POST", "auth/create-user", courierSession("admin", "admin123").first,
            mapOf("login" to "ivanova", "password" to "admin456", "name" to "Ирина Иванова", "role" to "admin"))
        compose.signInThroughForm("ivanova", "admin456")
        compose.waitForMainScreen()
        val curator = StandIn.signIn("curator", "curator123").second
        val name = uniqueName("Склад")
        val roomId = createRoom(curator, name, listOf("@ivanova:localhost", "@pavel:localhost"))
        StandIn.call("POST", "_matrix/client/v3/rooms/$roomId/join", StandIn.signIn("pavel", "courier456").second, emptyMap())

        compose.openChatInfo(roomId, name)
        compose.waitForText("участников")
        compose.scrollToText("Павел Орлов").performTouchInput { longClick() }
        compose.waitForText("Исключить участника?")
    }
}
