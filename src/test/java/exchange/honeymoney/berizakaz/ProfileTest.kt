/*
 * Exercises the profile screen reached through the drawer. It covers the displayed name, each
 * settings row opening its screen and Back returning, and "Выход" ending the session both on disk
 * and on the server. The rules run in order: AppState signs curator in, staleName then rewrites
 * the stored name, and only after that does MainActivity start. PHONE sizing keeps the drawer's
 * "Настройки" item on screen.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class ProfileTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "curator" to "curator123")

    /** The stored name differs from the stand-in's, so a name on screen can only come from auth/me. */
    @get:Rule(order = 1) val staleName = object : ExternalResource() {
        override fun before() = runBlocking {
            // Keeps the token and user id that AppState stored and replaces only the name. The !!
            // operators rely on AppState having signed in, which it does because signedIn is
            // given.
            state.store.saveCourierSession(state.store.getCourierToken()!!, state.store.getUserId()!!, "Старое имя")
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun profileShowsTheNameFromAuthMe() {
        compose.openProfile()
        compose.waitForText("Олег Петров")
        compose.onNodeWithText("Старое имя").assertDoesNotExist()
    }

    @Test
    fun settingsScreensOpenFromTheProfileAndComeBack() {
        compose.openProfile()
        // Each row by its subtitle (the drawer repeats some titles), then the title of the screen it opens.
        listOf(
            "Тема, размер текста" to "Внешний вид",
            "Звук, вибрация, предпросмотр" to "Уведомления",
            "Сообщения, медиа, приватность" to "Параметры",
            "Камера, микрофон, динамик" to "Голос и видео",
            "Настройки подключения" to "Proxy",
            "Блокировка, пароль" to "Безопасность",
            "Ключи E2E, верификация" to "Опции шифрования",
            "Messio v${BuildConfig.VERSION_NAME}" to "О приложении",
        ).forEach { (row, title) ->
            compose.onNodeWithText(row).performScrollTo().performClick()
            // Both conditions are required. "Мой профиль" must be gone as well as the title
            // present, so a title that also appears on the profile cannot pass before navigation
            // happens.
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasText("Мой профиль")).fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty()
            }
            // Either description is accepted for the back button, whichever label the opened
            // screen uses.
            compose.onNode(hasContentDescription("Назад") or hasContentDescription("Back")).performClick()
            compose.waitForText("Мой профиль")
        }
    }

    @Test
    fun signOutReturnsToTheSignInFormAndEndsTheSession() {
        // The token is read before signing out so that it can be replayed afterwards.
        val token = runBlocking { state.store.getCourierToken() }
        compose.openProfile()
        compose.onNodeWithText("Выход").performScrollTo().performClick()
        compose.waitForText("Войти")
        runBlocking { assertNull(state.store.getCourierToken()) }
        // StandIn.call throws IllegalStateException on any non-success status. This line therefore
        // passes only if auth/me now rejects the old token.
        assertThrows(IllegalStateException::class.java) { StandIn.call("GET", "auth/me", token) }
    }
}
