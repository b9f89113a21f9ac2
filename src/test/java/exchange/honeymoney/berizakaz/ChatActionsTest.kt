package exchange.honeymoney.berizakaz

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * More of the chat screen against the stand-in, as ChatScreenTest: the composer (mentions, silent and
 * scheduled messages), the message menu (forward, pin) and a sender's profile. A class of its own:
 * in one test JVM, from the eighth test on, the app's chat list no longer gets a new room (the app
 * instances of the earlier tests keep polling the stand-in).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class ChatActionsTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val curator by lazy { StandIn.signIn("curator", "curator123").second }

    @Test
    fun senderNameOpensHisProfileWhoseMessageButtonOpensADirectChat() {
        compose.waitForMainScreen()
        val (roomId, pavel) = groupWithPavel(curator, "Курьеры центра")
        send(pavel, roomId, "Кто на Ленина?")
        compose.openChat("Курьеры центра")

        compose.waitForText("pavel")
        compose.onAllNodesWithText("pavel").onFirst().performClick()
        compose.waitForText("Павел Орлов")
        compose.onNodeWithContentDescription("Сообщение").performClick()
        compose.awaitDirectInviteFromIvan(pavel)
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("3 участников").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithContentDescription("Прикрепить").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun typingGoesOnAfterAPickedMention() {
        compose.waitForMainScreen()
        // three members, or the app takes the room for a direct chat with pavel
        val roomId = state.createGroup("Развоз Юго-Запад", "pavel" to "courier456", "elena" to "account123")
        compose.openChat("Развоз Юго-Запад")

        compose.onNode(hasSetTextAction()).performTextInput("@")
        compose.waitForText("@pavel")
        compose.onNodeWithText("@pavel").performClick()
        compose.sendFromApp("забери заказ")
        compose.awaitEvent(StandIn.signIn("pavel", "courier456").second, roomId) { it.content()["body"] == "@pavel забери заказ" }
    }

    @Test
    fun silentModeMarksTheSentMessageSilent() {
        compose.waitForMainScreen()
        val roomId = createRoom(curator, "Тихий час", listOf("@ivan:localhost"))
        send(curator, roomId, "Дети спят")
        compose.openChat("Тихий час")

        compose.onNodeWithContentDescription("Без звука").performClick()
        compose.sendFromApp("Не звоню в дверь")
        val event = compose.awaitEvent(curator, roomId) { it.content()["body"] == "Не звоню в дверь" }
        assertEquals(true, event.content()["m.silent"])
    }

    /** The courier backend sends a scheduled message at its time; the picker takes whole minutes, so this waits up to two. */
    @Test
    fun scheduledMessageReachesTheRoomAtItsTime() {
        // the picked minute and the picker's day must fall on the same date
        LocalTime.now().let { if (it.isAfter(LocalTime.of(23, 56))) Thread.sleep(Duration.between(it, LocalTime.MAX).toMillis() + 2_000) }
        compose.waitForMainScreen()
        val roomId = createRoom(curator, "Утренний отчёт", listOf("@ivan:localhost"))
        send(curator, roomId, "Отчёт к началу смены")
        compose.openChat("Утренний отчёт")

        compose.onNode(hasSetTextAction()).performTextInput("Отчёт готов")
        compose.onNodeWithContentDescription("Отложить").performClick()
        compose.onNodeWithText("Далее").performClick()
        val now = LocalTime.now()
        val at = now.plusMinutes(if (now.second < 40) 1 else 2).truncatedTo(ChronoUnit.MINUTES)
        compose.onAllNodesWithContentDescription("${at.hour} hours").onLast().performClick()
        compose.onNodeWithContentDescription("Select minutes", substring = true).performClick()
        compose.waitUntil { compose.onAllNodesWithContentDescription("0 minutes").fetchSemanticsNodes().isNotEmpty() }
        val top = compose.onAllNodesWithContentDescription("0 minutes").onLast().fetchSemanticsNode().boundsInRoot.center
        val bottom = compose.onAllNodesWithContentDescription("30 minutes").onLast().fetchSemanticsNode().boundsInRoot.center
        // A tap on the dial rounds the minute down to five, a drag does not; this one runs outwards
        // along the minute's ray, so the drag's start threshold does not turn it
        val ray = Offset(sin(at.minute * PI / 30).toFloat(), -cos(at.minute * PI / 30).toFloat()) * ((bottom.y - top.y) / 2)
        compose.onNode(isDialog()).performTouchInput {
            down((top + bottom) / 2f + ray * 0.3f)
            for (step in 4..10) moveTo((top + bottom) / 2f + ray * (step / 10f))
            up()
        }
        compose.onNodeWithText("Запланировать").performClick()
        compose.waitForText("Запланировано на %02d:%02d".format(at.hour, at.minute))
        compose.onNodeWithContentDescription("Отправить").performClick()

        val event = compose.awaitEvent(curator, roomId, 150_000) { it.content()["body"] == "Отчёт готов" }
        val due = LocalDate.now().atTime(at).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertTrue((event["origin_server_ts"] as Number).toLong() >= due)
    }

    @Test
    fun forwardedMessageReachesTheOtherRoomMarked() {
        compose.waitForMainScreen()
        val target = createRoom(curator, "Диспетчерская", listOf("@ivan:localhost"))
        send(curator, target, "Сюда пересылайте адреса")
        val roomId = createRoom(curator, "Адреса доставки", listOf("@ivan:localhost"))
        send(curator, roomId, "Ленина 5, кв. 12")
        compose.waitForText("Диспетчерская", 30_000)
        compose.openChat("Адреса доставки")

        compose.longPress("Ленина 5, кв. 12")
        compose.onNodeWithText("Переслать").performClick()
        compose.onAllNodesWithText("Диспетчерская").onFirst().performClick()
        compose.onAllNodesWithText("Переслать").onLast().performClick()
        val event = compose.awaitEvent(curator, target) { it.content()["body"] == "Ленина 5, кв. 12" }
        assertEquals(true, event.content()["m.forwarded"])
    }

    @Test
    fun pinnedMessageShowsInTheBanner() {
        compose.waitForMainScreen()
        // ivan makes the room from another device, so he may change its state
        val ivan = StandIn.signIn("ivan", "courier123").second
        val roomId = createRoom(ivan, "Правила склада", listOf("@curator:localhost"))
        send(ivan, roomId, "Каска обязательна")
        compose.openChat("Правила склада")

        compose.longPress("Каска обязательна")
        compose.onNodeWithText("Закрепить").performClick()
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("Закреплённое сообщение") and hasText("Каска обязательна")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
