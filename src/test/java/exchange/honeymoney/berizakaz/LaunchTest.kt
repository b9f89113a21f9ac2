/*
 * With no signed-in state, MainActivity opens on the sign-in form, found by its button and field
 * labels within 10 s of launch.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LaunchTest {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchedAppShowsTheSignInForm() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Войти")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Логин").assertExists()
        compose.onNodeWithText("Пароль").assertExists()
    }
}
