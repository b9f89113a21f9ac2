/*
 * Checks the chat-info media gallery tabs. Three messages are posted straight to the Matrix send
 * endpoint, then the test opens the room's info screen and walks its tabs. Each tab must show only
 * its own kind: the image under "Медиа", the PDF under "Файлы" and the URL from the text message
 * under "Ссылки".
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class MediaGalleryTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "admin" to "admin123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun galleryTabsListWhatWasSentInTheRoom() {
        val ivan = "ivan" to "courier123"
        val name = uniqueName("Накладные")
        val roomId = state.createGroup(name, ivan, "pavel" to "courier456")
        // StandIn.signIn returns the pair (courier token, Matrix token), and the Matrix send path
        // needs the second one. The messages are therefore sent under ivan's Matrix session, not
        // under the admin session the app uses.
        val token = StandIn.signIn(ivan.first, ivan.second).second
        // The list index gives each PUT a distinct transaction id (gallery0, gallery1, gallery2),
        // as the Matrix send endpoint takes one per event.
        listOf(
            mapOf("msgtype" to "m.image", "body" to "polka.jpg", "url" to "mxc://localhost/photo1",
                "info" to mapOf("mimetype" to "image/jpeg", "size" to 52_000)),
            mapOf("msgtype" to "m.file", "body" to "nakladnaya.pdf", "url" to "mxc://localhost/file1",
                "info" to mapOf("mimetype" to "application/pdf", "size" to 2_048)),
            mapOf("msgtype" to "m.text", "body" to "маршрут: https://maps.invalid/route/7"),
        ).forEachIndexed { i, content ->
            StandIn.call("PUT", "_matrix/client/v3/rooms/$roomId/send/m.room.message/gallery$i", token, content)
        }

        compose.openChatInfo(roomId, name)
        compose.waitForText("участников")
        compose.scrollToText("Медиа").performClick()
        // The image is matched by its content description, not by text. Once it has appeared, the
        // PDF name must be absent, which shows the media tab leaves files out.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("polka.jpg")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("nakladnaya.pdf").assertDoesNotExist()

        compose.onNodeWithText("Файлы").performClick()
        compose.waitForText("nakladnaya.pdf")
        // The reverse check: the files tab must not show the image.
        compose.onNode(hasContentDescription("polka.jpg")).assertDoesNotExist()

        compose.onNodeWithText("Ссылки").performClick()
        compose.waitForText("https://maps.invalid/route/7")
    }
}
