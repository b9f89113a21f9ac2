/*
 * Tests the chat screen as ivan in rooms created over HTTP by curator or elena. In each test the
 * room and its first messages exist before openChat, which waits up to 30 s for the room's row and
 * then for the composer. The app then acts: send, reply, edit, react, delete, attach. awaitEvent
 * then reads the room's timeline as curator to find the resulting Matrix event, and the test
 * checks its fields. Checks on screen use waitForText, since the timeline updates asynchronously.
 */
package exchange.honeymoney.berizakaz

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The chat screen against the stand-in: ivan uses the app, the other members act through the
 * stand-in's API. Every test makes its own room, under a name no other test uses.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class ChatScreenTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, so curator signs in on first use. JUnit creates a new instance for each test method,
     * so this happens at most once per test.
     */
    private val curator by lazy { StandIn.signIn("curator", "curator123").second }

    @Test
    fun historyShowsMessagesOfOthersWithTheirSender() {
        compose.waitForMainScreen()
        // Yields the room id and pavel's Matrix token; pavel is already joined when ivan gets the
        // invite.
        val (roomId, pavel) = groupWithPavel(curator, "Смена 12 марта")
        send(curator, roomId, "Заказ 17 собран")
        send(pavel, roomId, "Забираю заказ 17")

        compose.openChat("Смена 12 марта")
        compose.waitForText("Заказ 17 собран")
        compose.waitForText("Забираю заказ 17")
        // Senders are shown under their logins, so both names must appear beside their messages.
        compose.waitForText("curator")
        compose.waitForText("pavel")
        // Counts curator, pavel and ivan.
        compose.waitForText("3 участников")
    }

    @Test
    fun sentTextReachesTheRoomOnTheStandIn() {
        compose.waitForMainScreen()
        val roomId = createRoom(curator, "Доставка на Садовую", listOf("@ivan:localhost"))
        send(curator, roomId, "Клиент ждёт")
        compose.openChat("Доставка на Садовую")

        // Types into the only set-text node, the composer, then taps send.
        compose.sendFromApp("Буду через 10 минут")
        // Polls curator's view of the timeline for the exact body, then checks the sender is ivan.
        val event = compose.awaitEvent(curator, roomId) { it["type"] == "m.room.message" && it.content()["body"] == "Буду через 10 минут" }
        assertEquals("@ivan:localhost", event["sender"])
        // The composer must be cleared after sending: no set-text node may still hold the text.
        // Only then is the text expected on screen, in the timeline.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction() and hasText("Буду через 10 минут")).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Буду через 10 минут")
    }

    @Test
    fun replyAndEditReachTheStandIn() {
        compose.waitForMainScreen()
        val roomId = createRoom(curator, "Накладные", listOf("@ivan:localhost"))
        val question = send(curator, roomId, "Где накладная?")
        compose.openChat("Накладные")

        compose.longPress("Где накладная?")
        compose.onNodeWithText("Ответить").performClick()
        // The reply banner names the quoted author.
        compose.waitForText("Ответ curator")
        compose.sendFromApp("В папке")
        // Matched by body alone, since the reply's body is what the app sent.
        val reply = compose.awaitEvent(curator, roomId) { it.content()["body"] == "В папке" }
        @Suppress("UNCHECKED_CAST")
        val relation = reply.content()["m.relates_to"] as Map<String, Any?>
        // The reply points at the question through m.relates_to → m.in_reply_to → event_id.
        assertEquals(question, (relation["m.in_reply_to"] as Map<*, *>)["event_id"])

        compose.longPress("В папке")
        compose.onNodeWithText("Редактировать").performClick()
        compose.waitForText("Редактирование")
        // The edit field opens prefilled with the old body, which is how it is found here.
        compose.onNode(hasSetTextAction() and hasText("В папке")).performTextReplacement("В синей папке")
        compose.onNodeWithContentDescription("Отправить").performClick()
        // An edit is found by the body inside m.new_content rather than the top-level body.
        val edit = compose.awaitEvent(curator, roomId) { (it.content()["m.new_content"] as? Map<*, *>)?.get("body") == "В синей папке" }
        // The edit's relation must target the reply's event id.
        assertEquals(reply["event_id"], (edit.content()["m.relates_to"] as Map<*, *>)["event_id"])
        compose.waitForText("В синей папке")
        compose.waitForText("изменено")
    }

    @Test
    fun reactionAndDeletionReachTheStandIn() {
        compose.waitForMainScreen()
        val roomId = createRoom(curator, "Склад на Мира", listOf("@ivan:localhost"))
        val check = send(curator, roomId, "Проверка связи")
        compose.openChat("Склад на Мира")

        compose.longPress("Проверка связи")
        compose.onNodeWithText("👍").performClick()
        val reaction = compose.awaitEvent(curator, roomId) { it["type"] == "m.reaction" }
        // The whole relation map must match: an m.annotation on the checked message with the 👍
        // key.
        assertEquals(mapOf("rel_type" to "m.annotation", "event_id" to check, "key" to "👍"), reaction.content()["m.relates_to"])
        // The reaction shows as its key with a count of 1.
        compose.waitForText("👍 1")

        // ivan's message from another of his devices is his in the app too
        val mine = send(StandIn.signIn("ivan", "courier123").second, roomId, "Ошибся чатом")
        // The message was sent over HTTP but under ivan's account, so the app offers delete for
        // it.
        compose.longPress("Ошибся чатом")
        compose.onNodeWithText("Удалить").performClick()
        val redaction = compose.awaitEvent(curator, roomId) { it["type"] == "m.room.redaction" }
        // The redaction must name the deleted message's event id.
        assertEquals(mine, redaction["redacts"])
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Ошибся чатом").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun headerShowsThePeerOnlineAndTyping() {
        compose.waitForMainScreen()
        val elena = StandIn.signIn("elena", "account123").second
        // A direct chat named after the peer, as the header finds the peer by the room's name
        val roomId = createRoom(elena, "Елена Волкова", listOf("@ivan:localhost"), isDirect = true)
        send(elena, roomId, "Добрый день")
        compose.openChat("Елена Волкова")
        // The header shows the online status before any typing.
        compose.waitForText("в сети")

        // The 30 s timeout keeps the typing state alive throughout the wait below.
        StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/typing/@elena:localhost", elena, mapOf("typing" to true, "timeout" to 30_000))
        compose.waitForText("elena печатает")
        // Typing is ended explicitly rather than by timeout, so the header returns to the online
        // status at once.
        StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/typing/@elena:localhost", elena, mapOf("typing" to false))
        compose.waitForText("в сети")
    }

    @Test
    fun pickedImageReachesTheStandInMediaAndTimeline() {
        compose.waitForMainScreen()
        val roomId = createRoom(curator, "Фото маршрута", listOf("@ivan:localhost"))
        send(curator, roomId, "Пришли фото")
        compose.openChat("Фото маршрута")

        compose.onNodeWithContentDescription("Прикрепить").performClick()
        compose.onNodeWithText("\u0413\u0430\u043b\u0435\u0440\u0435\u044f").performClick()
        // pick answers the app's content request with the named file and returns the intent the
        // app launched, which must be ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, compose.pick("route.png").action)

        val image = compose.awaitEvent(curator, roomId) { it.content()["msgtype"] == "m.image" }
        assertEquals("route.png", image.content()["body"])
        val mediaPath = (image.content()["url"] as String).removePrefix("mxc://")
        // This media endpoint needs a bearer token, so curator's token is set on the connection
        // before reading.
        val download = URL("${StandIn.server.baseUrl}/_matrix/client/v1/media/download/$mediaPath").openConnection()
        download.setRequestProperty("Authorization", "Bearer $curator")
        assertArrayEquals(PNG, download.getInputStream().use { it.readBytes() })
    }

    /** A group whose members join one by one has two members for a while; it stays a group after that. */
    @Test
    fun groupThatOnceHadTwoMembersShowsItsSendersAndMembers() {
        compose.waitForMainScreen()
        val pavel = StandIn.signIn("pavel", "courier456").second
        val roomId = createRoom(curator, "Ночная смена", listOf("@ivan:localhost", "@pavel:localhost"))
        // ivan's app joins on the invite: the room reaches his list while it has two members
        compose.waitForText("Ночная смена", 30_000)
        // pavel joins only after ivan's app has shown the room while it had just curator and ivan.
        StandIn.call("POST", "_matrix/client/v3/rooms/$roomId/join", pavel, emptyMap())
        send(pavel, roomId, "Выхожу в 22:00")

        compose.openChat("Ночная смена")
        compose.waitForText("Выхожу в 22:00")
        // After pavel joins, the member count reaches three and his messages show his name as
        // sender.
        compose.waitForText("3 участников")
        compose.waitForText("pavel")
    }
}
