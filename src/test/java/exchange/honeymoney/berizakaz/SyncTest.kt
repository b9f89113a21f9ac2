/*
 * Checks that changes other users make on the server reach ivan's app. The cases are a new named
 * room with a message, an unnamed direct room, and a redaction in a room of version 10. Other
 * users act through StandIn.signIn, whose second value is their Matrix token, and raw Matrix
 * calls. Each test first waits for the main screen, so the changes happen after the app is up.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SyncTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aRoomCreatedOnTheStandInAppearsWithItsNameAndLastMessage() {
        compose.waitForMainScreen()
        val (_, curator) = StandIn.signIn("curator", "curator123")
        // The invite is what lets ivan's app see the room. "private_chat" is a Matrix createRoom
        // preset.
        val roomId = StandIn.call("POST", "_matrix/client/v3/createRoom", curator,
            mapOf("name" to "Склад на Ленина", "invite" to listOf("@ivan:localhost"), "preset" to "private_chat"))["room_id"] as String
        StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/send/m.room.message/t1", curator,
            mapOf("msgtype" to "m.text", "body" to "Заказ 42 готов"))

        // These waits allow 30 s instead of the 15 s default, first for the room and then for its
        // last message.
        compose.waitForText("Склад на Ленина", 30_000)
        compose.waitForText("Заказ 42 готов", 30_000)
    }

    /** The app joins the invite and names the room from its members, whichever of the two comes first. */
    @Test
    fun aDirectRoomWithNoNameIsNamedAfterThePeer() {
        compose.waitForMainScreen()
        val pavel = StandIn.signIn("pavel", "courier456").second
        val roomId = createRoom(pavel, null, listOf("@ivan:localhost"), isDirect = true)
        // The message is sent only once ivan's membership reads "join", so it lands in a room he
        // has already joined.
        compose.waitUntil(15_000) {
            StandIn.call("GET", "_matrix/client/v3/rooms/$roomId/state/m.room.member/@ivan:localhost", pavel)["membership"] == "join"
        }
        send(pavel, roomId, "Заберёшь мой заказ?")

        compose.waitForText("Заберёшь мой заказ?", 30_000)
        compose.waitForText("pavel")
        // An unnamed room must not be labelled with the first eight characters of its id.
        compose.onNodeWithText(roomId.take(8)).assertDoesNotExist()
    }

    /** Before room version 11 a redaction names its target at the top level only, not in its content. */
    @Test
    fun aMessageDeletedByItsSenderInAnOlderRoomVersionLeavesTheChat() {
        compose.waitForMainScreen()
        val curator = StandIn.signIn("curator", "curator123").second
        val roomId = createRoom(curator, "Склад на Гагарина", listOf("@ivan:localhost"), roomVersion = "10")
        val wrong = send(curator, roomId, "Не тот адрес")
        compose.openChat("Склад на Гагарина")
        compose.waitForText("Не тот адрес")

        // Redacts the event by the id that send returned, with transaction id r1 and an empty
        // body.
        StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/redact/$wrong/r1", curator, emptyMap())
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Не тот адрес").fetchSemanticsNodes().isEmpty() }
    }
}
