/*
 * Drives MainActivity's chat list as ivan through Compose actions, then checks the result on the
 * server through StandIn calls made as other users: a direct-chat invite in elena's sync, a named
 * group's joined members as pavel reads them, and a story in pavel's story list. The folder test
 * checks only what the screen shows. Each test first waits for the main screen, directly or
 * through openNewChatSheet. Server-side checks poll with waitUntil, because the app keeps working
 * after a tap returns.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The chat list against the stand-in, ivan signed in; the new-chat sheet has a search field, hence the narrow screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = NARROW_PHONE)
class ChatListTest {
    /**
     * Order 0 makes AppState the outer rule, so its setup runs before createAndroidComposeRule
     * launches MainActivity, and its teardown runs after the activity is gone.
     */
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The sheet counts as loaded only once pavel's display name shows in its user list; every user
     * row the tests tap relies on that wait.
     */
    private fun openNewChatSheet() {
        compose.waitForMainScreen()
        compose.onNodeWithContentDescription("New chat").performClick()
        compose.waitForText("Павел Орлов")
    }

    /** The chat screen is up once its composer's attach button is. */
    private fun awaitChatScreen() =
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Прикрепить").fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun userTappedInTheSheetOpensADirectChatWithHimInvited() {
        openNewChatSheet()
        // Tapping a user row, rather than the group toggle, takes the direct-chat path.
        compose.onNodeWithText("Елена Волкова").performClick()
        awaitChatScreen()

        // The check is made on the server: signIn(...).second is elena's token, and
        // awaitDirectInviteFromIvan polls her sync until an invite from ivan marked is_direct
        // appears.
        compose.awaitDirectInviteFromIvan(StandIn.signIn("elena", "account123").second)
    }

    /**
     * Covers the unchecked casts of parsed JSON to List<String> and List<Map> in group() and
     * joined.
     */
    @Suppress("UNCHECKED_CAST")
    @Test
    fun groupOfTwoUsersIsCreatedWithItsNameAndBothJoined() {
        openNewChatSheet()
        compose.onNodeWithText("Группа").performClick()
        // The name field is matched by its label text together with a set-text action, so other
        // text nodes are not picked.
        compose.onNode(hasSetTextAction() and hasText("Название группы")).performTextInput("Сборка у склада")
        compose.onNodeWithText("Павел Орлов").performClick()
        compose.onNodeWithText("Мария Козлова").performClick()
        // The button's label carries the count of picked users, so it matches only once both taps
        // have registered.
        compose.onNodeWithText("Создать (2)").performClick()
        awaitChatScreen()

        val pavel = StandIn.signIn("pavel", "courier456").second
        // group() looks through every room pavel has joined and reads its state for an m.room.name
        // event with the typed name. It returns null until such a room exists and pavel is in it.
        fun group() = (StandIn.call("GET", "_matrix/client/v3/joined_rooms", pavel)["joined_rooms"] as List<String>)
            .firstOrNull { room -> (StandIn.call("GET", "_matrix/client/v3/rooms/$room/state", pavel)["list"] as List<Map<String, Any?>>)
                .any { it["type"] == "m.room.name" && it.content()["name"] == "Сборка у склада" } }
        // Polled because the room is set up on the server after the chat screen is already
        // showing.
        compose.waitUntil(15_000) { group() != null }
        // group() runs again here, so the lookup is fresh. The members are filtered to membership
        // "join", and each state_key is a user id.
        val joined = (StandIn.call("GET", "_matrix/client/v3/rooms/${group()}/members", pavel)["chunk"] as List<Map<String, Any?>>)
            .filter { it.content()["membership"] == "join" }.map { it["state_key"] }
        // Compared as sets, so order does not matter. Exactly these three ids must be joined, ivan
        // being the creator.
        assertEquals(setOf("@ivan:localhost", "@pavel:localhost", "@dispatcher:localhost"), joined.toSet())
    }

    @Test
    fun roomPutIntoANewFolderShowsOnItsTabAndTheFolderIsRenamed() {
        compose.waitForMainScreen()
        val curator = StandIn.signIn("curator", "curator123").second
        createRoom(curator, "Заказы на юге", listOf("@ivan:localhost"))
        createRoom(curator, "Заказы на севере", listOf("@ivan:localhost"))
        // Invites reach the list through sync, hence the 30 s wait. longPress below waits for the
        // other room's row itself.
        compose.waitForText("Заказы на севере", 30_000)
        compose.longPress("Заказы на юге")
        compose.onNodeWithText("Добавить в папку").performClick()
        compose.onNodeWithText("+ Создать папку").performClick()
        // onNode requires exactly one match, so the folder-name field must be the only set-text
        // node on screen at this point.
        compose.onNode(hasSetTextAction()).performTextInput("Юг")
        compose.onNodeWithContentDescription("Создать").performClick()
        compose.onNodeWithText("Готово").performClick()

        compose.onNodeWithText("Юг").performClick()
        // The tab filters the list: the room left out of the folder disappears, while the one put
        // into it stays.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Заказы на севере").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Заказы на юге").assertExists()

        // A long press on the tab, not a tap, opens the folder's menu.
        compose.onNodeWithText("Юг").performTouchInput { longClick() }
        compose.onNodeWithText("Переименовать").performClick()
        compose.onNode(hasSetTextAction() and hasText("Юг")).performTextReplacement("Юг и центр")
        // The confirm button has no text or description to match, so it is found in the unmerged
        // tree as the clickable node beside the text field.
        compose.onNode(hasClickAction() and hasAnySibling(hasSetTextAction()), useUnmergedTree = true).performClick()
        compose.waitForText("Юг и центр")
        compose.onNodeWithText("Заказы на юге").assertExists()
    }

    /** A story picked from the gallery is published on the stand-in, where another courier's GET stories lists it. */
    @Test
    fun storyPostedFromThePickerIsListedForAnotherUser() {
        compose.waitForMainScreen()
        compose.onNodeWithContentDescription("Добавить историю").performClick()
        compose.pick("story.png")
        // courierSession's first element is the token used for the stories API, which differs from
        // the Matrix token signIn returns.
        val pavel = courierSession("pavel", "courier456").first
        @Suppress("UNCHECKED_CAST")
        fun ivans() = (StandIn.call("GET", "stories", pavel)["list"] as List<Map<String, Any?>>).filter { it["userName"] == "Иван Соколов" }
        compose.waitUntil(15_000) { ivans().isNotEmpty() }
        // single() also asserts that ivan has exactly one story in the list.
        assertEquals("image", ivans().single()["mediaType"])
        // mediaUrl is a path relative to the server's base URL; the downloaded bytes must equal
        // PNG.
        assertArrayEquals(PNG, URL(StandIn.server.baseUrl + ivans().single()["mediaUrl"]).readBytes())
    }
}
