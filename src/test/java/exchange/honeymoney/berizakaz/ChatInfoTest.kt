/*
 * Tests the chat info screen for a group that the signed-in admin creates, shown through
 * openChatInfo rather than by navigating the app. openGroup creates the group with ivan and pavel
 * joined, opens its info and waits for the member count. Each test then acts on the screen and
 * checks the outcome in the UI or on the server. Room state is read with the admin's token and
 * membership with ivan's, since ivan stays in the room in every test.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class ChatInfoTest {
    /**
     * admin is the app's user and so the creator and owner of every group made by openGroup.
     */
    @get:Rule(order = 0) val state = AppState(signedIn = "admin" to "admin123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val ivan = "ivan" to "courier123"
    private val pavel = "pavel" to "courier456"

    /** A group of the app's user (admin, its creator) with Ivan and Pavel, its info screen open. */
    private fun openGroup(): String {
        // uniqueName adds a random number from 1000 to 9999, so waitForText is unlikely to match a
        // group left by an earlier test on the same server.
        val name = uniqueName("Смена")
        val roomId = state.createGroup(name, ivan, pavel)
        compose.openChatInfo(roomId, name)
        // The member count text appears once the info screen has loaded its members.
        compose.waitForText("участников")
        return roomId
    }

    @Test
    fun groupMembersShowWithTheirRolesAndTheOwner() {
        openGroup()
        compose.scrollToText("Участники")
        compose.scrollToText("Иван Соколов").assertExists()
        compose.scrollToText("Павел Орлов")
        // Pavel's row carries his role before the separator, here Курьер.
        compose.onNode(hasText("Павел Орлов") and hasText("Курьер · ", substring = true)).assertExists()
        // The creator, first in the list, with his role and the owner's badge.
        compose.scrollToText("Владелец")
        compose.onNode(hasText("Анна Смирнова") and hasText("Владелец") and hasText("Администратор · ", substring = true))
            .assertExists()
    }

    /**
     * Narrower than PHONE: on Robolectric a dialog holding a text field never gets idle when the
     * screen is wider than 320dp (robolectric issue 8460).
     */
    @Config(qualifiers = "w320dp-h891dp")
    @Test
    fun renamingTheRoomChangesItsNameOnTheServer() {
        val roomId = openGroup()
        compose.onNodeWithText("Ещё").performClick()
        compose.onNodeWithText("Переименовать").performClick()
        // Replacement swaps out the current name instead of appending to it.
        compose.onNode(hasSetTextAction()).performTextReplacement("Вечерняя смена")
        compose.onNodeWithText("Сохранить").performClick()
        // Waits for the name on the server first, then checks that the screen shows it too.
        compose.waitUntil(10_000) { state.roomState(roomId, "m.room.name")["name"] == "Вечерняя смена" }
        compose.waitForText("Вечерняя смена")
    }

    @Test
    fun autoDeleteSetsTheRoomRetention() {
        val roomId = openGroup()
        compose.onNodeWithText("Ещё").performClick()
        // Picking 1 неделя must store max_lifetime 604800, which is 7 × 24 × 3600 seconds.
        compose.onNodeWithText("1 неделя").performClick()
        compose.waitUntil(10_000) {
            // Until the retention state exists the read or the cast fails; runCatching turns that
            // into null, which counts as not yet.
            runCatching { (state.roomState(roomId, "m.room.retention")["max_lifetime"] as Number).toInt() }.getOrNull() == 604800
        }
    }

    @Test
    fun invitedUserGetsAnInviteAndJoinsTheList() {
        val roomId = openGroup()
        compose.scrollToText("Пригласить участника").performClick()
        compose.waitForText("Елена Волкова")
        // Members are not offered.
        compose.onAllNodes(hasText("Иван Соколов") and hasAnyAncestor(isDialog())).assertCountEquals(0)
        compose.onNodeWithText("Елена Волкова").performClick()
        // elena is only invited, not joined, so the expected membership is invite; ivan reads it
        // because he is in the room.
        compose.waitUntil(10_000) { membership(roomId, "@elena:localhost", ivan) == "invite" }
        compose.scrollToText("Елена Волкова").assertExists()
    }

    @Test
    fun ownerRemovesAMemberAfterConfirming() {
        val roomId = openGroup()
        compose.scrollToText("Павел Орлов").performTouchInput { longClick() }
        compose.waitForText("Исключить участника?")
        compose.onNodeWithText("Исключить").performClick()
        // Waits until Pavel's row is gone, then checks on the server that the removal was applied.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Павел Орлов")).fetchSemanticsNodes().isEmpty() }
        // A kicked member's membership reads as leave.
        assertEquals("leave", membership(roomId, "@pavel:localhost", ivan))
    }

    @Test
    fun deletingTheConversationLeavesTheRoomAndGoesBackToTheStart() {
        val roomId = openGroup()
        compose.scrollToText("Удалить сообщения").performClick()
        compose.waitForText("Удалить беседу")
        compose.onNodeWithText("Удалить").performClick()
        // START is the graph's root below chat and chat_info, so reaching it shows the screen left
        // the chat, not just the info page.
        compose.waitForText(START)
        // The admin's own membership is read by ivan, since the admin has left the room.
        assertEquals("leave", membership(roomId, "@admin:localhost", ivan))
    }

    @Test
    fun inviteLinkIsCreatedOnTheServerAndShownAgainLater() {
        val roomId = openGroup()
        compose.scrollToText("Ссылка-приглашение").performClick()
        compose.waitForText("Ссылки пока нет")
        compose.onNodeWithText("Создать ссылку").performClick()
        // Waits until any text containing /invite/ is shown, then checks the server for what was
        // made.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("/invite/", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val links = StandIn.call("GET", "invite-links/chat/$roomId", runBlocking { state.store.getCourierToken() })["list"]
            as List<Map<String, Any?>>
        // Exactly one link exists for the room, so a click does not create duplicates.
        assertEquals(1, links.size)
        // The shown link must carry the code the server stored, not just any /invite/ text.
        val shown = hasText("/invite/${links[0]["code"]}", substring = true)
        compose.onNode(shown).assertExists()

        // Opened again, the dialog loads the room's link from the server.
        compose.onNodeWithText("Закрыть").performClick()
        compose.scrollToText("Ссылка-приглашение").performClick()
        // The reload is asynchronous, so wait for the same link to reappear.
        compose.waitUntil(10_000) { compose.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() }
    }
}
