/*
 * Drives the account screen of a signed-in user through Compose on Robolectric, then checks each
 * change against what StandIn reports for that user. The AppState rule supplies the sign-in, and
 * its store also supplies the token that the test uses for direct StandIn calls. Both tests reach
 * the screen through openAccount, which waits until the profile has loaded. restoreUser puts the
 * fields back after every test, because StandIn keeps users between tests.
 */
package exchange.honeymoney.berizakaz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class AccountTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so the sign-in state exists before
     * MainActivity launches.
     */
    @get:Rule(order = 0) val state = AppState(signedIn = "elena" to "account123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, so the store is read only after the rules have run; the !! fails the test at first use
     * if no token was stored.
     */
    private val token by lazy { runBlocking { state.store.getCourierToken()!! } }

    /** The stand-in's record of the signed-in user. */
    @Suppress("UNCHECKED_CAST")
    private fun me() = StandIn.call("GET", "auth/me", token)["user"] as Map<String, Any?>

    private fun openAccount() {
        compose.openProfile()
        compose.onNodeWithText("Данные аккаунта").performClick()
        // Waits up to 15 seconds for an editable field that holds the stored name, so the tests
        // edit the loaded profile and not an empty form.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasSetTextAction() and hasText("Елена Волкова")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** The stand-in keeps users for the whole JVM: put elena's fields back. */
    @After
    fun restoreUser() {
        // Name and bio go back through the profile endpoint, while the phone goes through
        // users/{id}, with the id read from auth/me.
        StandIn.call("PUT", "users/me/profile", token, mapOf("name" to "Елена Волкова", "bio" to ""))
        StandIn.call("PUT", "users/${me()["id"]}", token, mapOf("phone" to "+79000000006"))
    }

    @Test
    fun savedNameBioAndPhoneReachTheStandIn() {
        openAccount()
        compose.onNode(hasSetTextAction() and hasText("Отображаемое имя")).performTextReplacement("Елена Новикова")
        compose.onNode(hasSetTextAction() and hasText("О себе")).performTextReplacement("Бухгалтерия, 3 этаж")
        compose.onNode(hasSetTextAction() and hasText("Телефон")).performTextReplacement("+79000000066")
        // The test waits for the confirmation text before it reads the user back, so the
        // assertions run only after the app has finished its save.
        compose.onNodeWithContentDescription("Сохранить").performClick()
        compose.waitForText("Изменения сохранены")
        val user = me()
        assertEquals("Елена Новикова", user["name"])
        assertEquals("Бухгалтерия, 3 этаж", user["bio"])
        assertEquals("+79000000066", user["phone"])
    }

    @Test
    fun pickedAvatarIsUploadedToTheStandIn() {
        // A 1×1 PNG, handed to the picker's GetContent result as a content Uri
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)
        val uri = Uri.parse("content://exchange.honeymoney.berizakaz.test/avatar.png")
        // Robolectric's content resolver serves these bytes for the Uri, so the app reads the PNG
        // when it opens the picked Uri.
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        openAccount()
        compose.onNodeWithText("Загрузить фото").performScrollTo().performClick()
        val activity = shadowOf(compose.activity)
        // Peeking waits for the picker request without consuming it; the next line then takes the
        // request.
        compose.waitUntil(5_000) { activity.peekNextStartedActivityForResult() != null }
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Answers the GET_CONTENT request with RESULT_OK and the registered Uri, as a picker
        // would.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitUntil(15_000) { me()["avatarUrl"] != null }
        // The stored avatarUrl is resolved against the server's base URL, and the bytes served
        // there must equal the uploaded PNG byte for byte.
        assertArrayEquals(png, URL(StandIn.server.baseUrl + me()["avatarUrl"]).readBytes())
    }
}
