package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput

/** Rooms and messages on the stand-in, and the chat screen's own steps, for the chat tests. */
fun createRoom(token: String, name: String?, invite: List<String>, isDirect: Boolean = false, roomVersion: String? = null) =
    StandIn.call("POST", "_matrix/client/v3/createRoom", token, mapOf("name" to name, "invite" to invite,
        "preset" to "private_chat", "is_direct" to isDirect, "room_version" to roomVersion))["room_id"] as String

/**
 * A room of [curator]'s that pavel joins before ivan is invited, so ivan first sees it with three
 * members; returns its id and pavel's Matrix token.
 */
fun groupWithPavel(curator: String, name: String): Pair<String, String> {
    val pavel = StandIn.signIn("pavel", "courier456").second
    val roomId = createRoom(curator, name, listOf("@pavel:localhost"))
    StandIn.call("POST", "_matrix/client/v3/rooms/$roomId/join", pavel, emptyMap())
    StandIn.call("POST", "_matrix/client/v3/rooms/$roomId/invite", curator, mapOf("user_id" to "@ivan:localhost"))
    return roomId to pavel
}

fun send(token: String, roomId: String, body: String) =
    StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/send/m.room.message/${System.nanoTime()}", token,
        mapOf("msgtype" to "m.text", "body" to body))["event_id"] as String

/** The room's events, newest first, as the member with [token] reads them. */
@Suppress("UNCHECKED_CAST")
fun events(token: String, roomId: String) =
    StandIn.call("GET", "_matrix/client/v3/rooms/$roomId/messages?dir=b&limit=100", token)["chunk"] as List<Map<String, Any?>>

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.content() = this["content"] as Map<String, Any?>

/**
 * Waits until the room's timeline on the stand-in has an event matching [test], and returns it.
 * The app's main looper runs meanwhile, for work that goes on after a first request returns.
 */
fun ComposeTestRule.awaitEvent(token: String, roomId: String, timeoutMs: Long = 15_000, test: (Map<String, Any?>) -> Boolean): Map<String, Any?> {
    waitUntil(timeoutMs) {
        waitForIdle()
        events(token, roomId).any(test)
    }
    return events(token, roomId).first(test)
}

/** Opens the room from the chat list, as a tap on its row does. */
fun ComposeTestRule.openChat(name: String) {
    waitForText(name, 30_000)
    onAllNodesWithText(name).onFirst().performClick()
    waitUntil(15_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
}

fun ComposeTestRule.sendFromApp(text: String) {
    onNode(hasSetTextAction()).performTextInput(text)
    onNodeWithContentDescription("Отправить").performClick()
}

fun ComposeTestRule.longPress(text: String) {
    waitForText(text)
    onAllNodesWithText(text).onFirst().performTouchInput { longClick() }
}

/** Waits until the member with [token] is invited by ivan to a direct chat, as the app's new direct chats invite. */
@Suppress("UNCHECKED_CAST")
fun ComposeTestRule.awaitDirectInviteFromIvan(token: String) = waitUntil(15_000) {
    waitForIdle()
    val rooms = StandIn.call("GET", "_matrix/client/v3/sync", token)["rooms"] as Map<String, Map<String, Map<String, Any?>>>
    rooms["invite"].orEmpty().values.any { room ->
        (room["invite_state"] as Map<String, List<Map<String, Any?>>>)["events"]!!
            .any { it["type"] == "m.room.member" && it["sender"] == "@ivan:localhost" && it.content()["is_direct"] == true }
    }
}

