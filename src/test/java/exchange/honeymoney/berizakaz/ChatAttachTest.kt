/*
 * Exercises the chat's attach menu and mic button in MainActivity with ivan signed in, and
 * confirms each result by reading events or polls back as curator. openRoom creates a room of
 * curator's with ivan and posts one message before opening it; attach drives the menu, then
 * answers the system picker through compose.pick. Each test then blocks in awaitEvent until an
 * event of the expected kind appears, using curator's Matrix token (second), while poll calls go
 * through the courier API with curator's first token. The voice test installs
 * OutputFileMediaRecorder so that prepare creates the recording file the test then fills.
 */
package exchange.honeymoney.berizakaz

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * The chat's attach menu against the stand-in: camera, documents, video circles, GIF links and polls,
 * and the voice message of the mic button. The dialogs have text fields, hence the narrow screen.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = NARROW_PHONE)
class ChatAttachTest {
    /**
     * Order 0 wraps order 1, so ivan's session is set up before the activity launches and the app
     * starts signed in.
     */
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** curator's courier and Matrix tokens. */
    private val curator by lazy { StandIn.signIn("curator", "curator123") }

    /** A room of curator's with ivan, opened in the app; returns its id. */
    private fun openRoom(name: String): String {
        compose.waitForMainScreen()
        // The invite goes to @ivan:localhost, the app's signed-in user, so the room reaches his
        // chat list and openChat can find it by name.
        val roomId = createRoom(curator.second, name, listOf("@ivan:localhost"))
        send(curator.second, roomId, "Жду")
        compose.openChat(name)
        return roomId
    }

    /** Picks [item] in the attach menu and answers its picker with [bytes] as a content Uri named [name]. */
    private fun attach(item: String, name: String, bytes: ByteArray): Intent {
        // The returned Intent is the one the picker was started with, so a caller can check its
        // action, as documentIsSentAsAFile does.
        compose.onNodeWithContentDescription("Прикрепить").performClick()
        compose.onNodeWithText(item).performClick()
        return compose.pick(name, bytes)
    }

    @Test
    fun documentIsSentAsAFile() {
        val roomId = openRoom("Накладная 44")
        // The bytes only need to reach the upload; the file event's body must carry the picked
        // name, not a generated one.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, attach("Документ", "waybill.pdf", "%PDF-1.4".toByteArray()).action)
        val file = compose.awaitEvent(curator.second, roomId) { it.content()["msgtype"] == "m.file" }
        assertEquals("waybill.pdf", file.content()["body"])
    }

    @Test
    fun videoCircleIsSentAsAVideoCircle() {
        val roomId = openRoom("Кружок с адреса")
        // 64 bytes valued 0 to 63 as content; the circle is told apart from a plain video only by
        // the m.video_circle flag on an m.video event.
        attach("Кружочек (видео)", "circle.mp4", ByteArray(64) { it.toByte() })
        val video = compose.awaitEvent(curator.second, roomId) { it.content()["m.video_circle"] == true }
        assertEquals("m.video", video.content()["msgtype"])
        assertEquals("circle.mp4", video.content()["body"])
    }

    @Test
    fun cameraPhotoIsSentAsAnImage() {
        val roomId = openRoom("Фото с точки")
        compose.onNodeWithContentDescription("Прикрепить").performClick()
        compose.onNodeWithText("Камера").performClick()
        val shadow = shadowOf(compose.activity)
        // The camera is started for a result; the shadow records that start asynchronously, so
        // wait for it before taking the intent.
        compose.waitUntil(5_000) { shadow.peekNextStartedActivityForResult() != null }
        val request = shadow.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        // The app supplies the output Uri; the test writes the PNG there itself and then returns
        // RESULT_OK with an empty Intent, since the image is already at that Uri.
        val output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        compose.activity.contentResolver.openOutputStream(output)!!.use { it.write(PNG) }
        shadow.receiveResult(request, Activity.RESULT_OK, Intent())
        val image = compose.awaitEvent(curator.second, roomId) { it.content()["msgtype"] == "m.image" }
        assertTrue(image.content()["url"].toString().startsWith("mxc://"))
    }

    /** A press too short to fill 1000 bytes sends nothing; a filled recording goes out as a voice message. */
    @Test
    @Config(shadows = [OutputFileMediaRecorder::class])
    fun heldMicSendsAVoiceMessage() {
        // Granted up front so that pressing the mic can go straight to recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val roomId = openRoom("Голос с маршрута")
        val cache = compose.activity.cacheDir
        // Presses the mic, waits for a new voice_<digits>.aac in the cache dir, fills it with the
        // given number of bytes and releases, so the byte count decides what gets sent.
        fun hold(bytes: Int) {
            // Files from an earlier hold are in before, so the second call picks only its own new
            // recording.
            val before = cache.listFiles().orEmpty().toSet()
            compose.onNodeWithContentDescription("Голосовое сообщение").performTouchInput { down(center) }
            compose.waitUntil(5_000) { cache.listFiles().orEmpty().any { it !in before && it.name.matches(Regex("voice_\\d+\\.aac")) } }
            cache.listFiles()!!.first { it !in before && it.name.startsWith("voice_") }.writeBytes(ByteArray(bytes) { 7 })
            compose.onNodeWithContentDescription("Голосовое сообщение").performTouchInput { up() }
        }
        // 500 bytes is under the 1000-byte limit in the doc comment, so this release sends
        // nothing; 4000 is over it and sends one voice message.
        hold(500)
        hold(4_000)
        val voice = compose.awaitEvent(curator.second, roomId) { it.content()["msgtype"] == "m.audio" }
        assertEquals(true, voice.content()["m.voice"])
        // After the app is idle, exactly one m.audio event shows the 500-byte press sent nothing.
        compose.waitForIdle()
        assertEquals(1, events(curator.second, roomId).count { it.content()["msgtype"] == "m.audio" })
    }

    @Test
    fun gifLinkIsSentAsTheMessage() {
        val roomId = openRoom("Котик для смены")
        compose.onNodeWithContentDescription("Прикрепить").performClick()
        compose.onNodeWithText("GIF").performClick()
        val field = compose.onNode(hasSetTextAction() and hasText("Ссылка на GIF"))
        field.performTextInput("кот.gif")
        // Отправить stays disabled for this first text; only the full link built on
        // StandIn.server.baseUrl enables it.
        compose.onNodeWithText("Отправить").assertIsNotEnabled()
        val link = "${StandIn.server.baseUrl}/cat.gif"
        field.performTextClearance()
        field.performTextInput(link)
        compose.onNodeWithText("Отправить").assertIsEnabled().performClick()
        // The message body is the link itself, not an uploaded file.
        compose.awaitEvent(curator.second, roomId) { it.content()["body"] == link }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun anotherMembersPollShowsAndTakesAVoteUnlessClosed() {
        compose.waitForMainScreen()
        val roomId = createRoom(curator.second, "Смена в субботу", listOf("@ivan:localhost"))
        send(curator.second, roomId, "Голосуем")
        // Creates a poll through the courier API with curator's token and returns its id; each is
        // named, single-choice, in the same room.
        fun poll(question: String, options: List<String>) = StandIn.call("POST", "polls", curator.first, mapOf(
            "chatId" to roomId, "question" to question, "options" to options, "isAnonymous" to false, "isMultipleChoice" to false
        ))["id"] as String
        poll("Кто выйдет в субботу?", listOf("Выйду", "Не выйду"))
        // The second poll is closed right after creation, so the app first sees it already closed.
        StandIn.call("POST", "polls/${poll("Кто брал ключи?", listOf("Я", "Не я"))}/close", curator.first, emptyMap())
        compose.openChat("Смена в субботу")
        compose.waitForText("Кто выйдет в субботу?")
        compose.onNodeWithText("закрыт").assertExists()
        // No Закрыть опрос anywhere: the app's user did not create either poll, so he gets no
        // close button.
        compose.onNodeWithText("Закрыть опрос").assertDoesNotExist()

        // A tap on an option of the closed poll must not count; the final check expects zero votes
        // on it.
        compose.onNodeWithText("Я").performClick()
        compose.onNodeWithText("Выйду").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Выйду") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Ваш голос").assertExists()
        val polls = StandIn.call("GET", "polls/chat/$roomId", curator.first)["list"] as List<Map<String, Any?>>
        // Votes per poll in creation order: 1 and 0 for the open poll after ivan's vote on Выйду,
        // 0 and 0 for the closed one despite the tap on Я.
        assertEquals(listOf(listOf(1.0, 0.0), listOf(0.0, 0.0)), polls.map { it["votes"] })
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun ownPollFromTheAttachMenuShowsAndIsClosedByItsCreator() {
        val roomId = openRoom("Обед смены")
        compose.onNodeWithContentDescription("Прикрепить").performClick()
        compose.onNodeWithText("Опрос").performClick()
        compose.onNode(hasSetTextAction() and hasText("Вопрос")).performTextInput("Где обедаем?")
        compose.onNode(hasSetTextAction() and hasText("Вариант 1")).performTextInput("Столовая")
        compose.onNode(hasSetTextAction() and hasText("Вариант 2")).performTextInput("Кафе")
        compose.onNodeWithText("Создать").performClick()

        fun polls() = StandIn.call("GET", "polls/chat/$roomId", curator.first)["list"] as List<Map<String, Any?>>
        // Creation from the dialog reaches the server asynchronously, so poll the server until a
        // poll exists before reading it.
        compose.waitUntil(15_000) { polls().isNotEmpty() }
        assertEquals(listOf("Где обедаем?", listOf("Столовая", "Кафе")), polls().single().let { listOf(it["question"], it["options"]) })
        compose.waitForText("Где обедаем?")
        // The app's user created this poll, so here the close button is shown, unlike in the test
        // above.
        compose.onNodeWithText("Закрыть опрос").performClick()
        compose.waitForText("закрыт")
        assertEquals(true, polls().single()["isClosed"])
    }
}

/** Robolectric's MediaRecorder, which also creates the output file in prepare() as the real one does. */
@Implements(MediaRecorder::class)
class OutputFileMediaRecorder : ShadowMediaRecorder() {
    /**
     * Runs the base prepare first, then creates the file at outputPath; without it no voice_ file
     * appears in the cache and hold times out.
     */
    @Implementation
    override fun prepare() {
        super.prepare()
        File(outputPath).createNewFile()
    }
}
