/*
 * Starts MainActivity with pavel's session already stored and waits only for the chat list's
 * search icon. A stored session must therefore skip the sign-in form.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RestoreTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "pavel" to "courier456")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun storedSessionGoesStraightToTheMainScreen() {
        compose.waitForMainScreen()
    }
}
