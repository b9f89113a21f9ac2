package exchange.honeymoney.berizakaz

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The chat's attach menu against the stand-in: documents, video circles and polls. The poll dialog
 * has text fields, hence the narrow screen.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = NARROW_PHONE)
class ChatAttachTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** curator's courier and Matrix tokens. */
    private val curator by lazy { StandIn.signIn("curator", "curator123") }

    /** A room of curator's with ivan, opened in the app; returns its id. */
    private fun openRoom(name: String): String {
        compose.waitForMainScreen()
        val roomId = createRoom(curator.second, name, listOf("@ivan:localhost"))
        send(curator.second, roomId, "Жду")
        compose.openChat(name)
        return roomId
    }

    /** Picks [item] in the attach menu and answers its picker with [bytes] as a content Uri named [name]. */
    private fun attach(item: String, name: String, bytes: ByteArray): Intent {
        compose.onNodeWithContentDescription("Прикрепить").performClick()
        compose.onNodeWithText(item).performClick()
        return compose.pick(name, bytes)
    }

    @Test
    fun documentIsSentAsAFile() {
        val roomId = openRoom("Накладная 44")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, attach("Документ", "waybill.pdf", "%PDF-1.4".toByteArray()).action)
        val file = compose.awaitEvent(curator.second, roomId) { it.content()["msgtype"] == "m.file" }
        assertEquals("waybill.pdf", file.content()["body"])
    }

    @Test
    fun videoCircleIsSentAsAVideoCircle() {
        val roomId = openRoom("Кружок с адреса")
        attach("Кружочек (видео)", "circle.mp4", ByteArray(64) { it.toByte() })
        val video = compose.awaitEvent(curator.second, roomId) { it.content()["m.video_circle"] == true }
        assertEquals("m.video", video.content()["msgtype"])
        assertEquals("circle.mp4", video.content()["body"])
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun pollFromTheAttachMenuReachesTheCourierBackend() {
        val roomId = openRoom("Обед смены")
        compose.onNodeWithContentDescription("Прикрепить").performClick()
        compose.onNodeWithText("Опрос").performClick()
        compose.onNode(hasSetTextAction() and hasText("Вопрос")).performTextInput("Где обедаем?")
        compose.onNode(hasSetTextAction() and hasText("Вариант 1")).performTextInput("Столовая")
        compose.onNode(hasSetTextAction() and hasText("Вариант 2")).performTextInput("Кафе")
        compose.onNodeWithText("Создать").performClick()

        fun polls() = StandIn.call("GET", "polls/chat/$roomId", curator.first)["list"] as List<Map<String, Any?>>
        compose.waitUntil(15_000) { polls().isNotEmpty() }
        assertEquals(listOf("Где обедаем?", listOf("Столовая", "Кафе")), polls().single().let { listOf(it["question"], it["options"]) })
    }
}
