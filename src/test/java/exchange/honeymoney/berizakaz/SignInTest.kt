/*
 * Goes through the sign-in form with nothing stored. Correct credentials must store both sessions,
 * and a wrong password must show the error and store no token.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signInReachesTheMainScreenWithBothSessionsStored() {
        compose.signInThroughForm("ivan", "courier123")
        compose.waitForMainScreen()
        runBlocking {
            assertEquals("Иван Соколов", state.store.getUserName())
            // The expected id is @ plus the login plus :localhost. It shows that the Matrix
            // session was saved alongside the courier one.
            assertEquals("@ivan:localhost", state.store.getMatrixUserId())
        }
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStoresNoSession() {
        compose.signInThroughForm("ivan", "wrong")
        compose.waitForText("Неверный пароль") // the stand-in's own text, shown over the app's fallback
        runBlocking { assertNull(state.store.getCourierToken()) }
    }
}
