/*
 * Checks the update dialog against the app/version reply, which StandIn.server.setAppVersion
 * changes at runtime. One test raises the version and recreates the activity to get the prompt.
 * The other expects no prompt within three seconds at the current version.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UpdatePromptTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun newerVersionShowsItsNameAndChangelog() {
        compose.waitForMainScreen()
        try {
            StandIn.server.setAppVersion(89, "4.7.0", "https://updates.invalid/berizakaz-4.7.0.apk", changelog = "Новая карта курьеров")
            // The prompt asks once per start of the main screen
            compose.activityRule.scenario.recreate()
            compose.waitForText("Доступна версия 4.7.0")
            compose.onNodeWithText("Новая карта курьеров", substring = true).assertIsDisplayed()
        } finally {
            // The server's version is shared by every test in the JVM. The finally block restores
            // 88 / 4.6.4 so that later tests do not see the higher version.
            StandIn.server.setAppVersion(88, "4.6.4", "https://updates.invalid/berizakaz-4.6.4.apk")
        }
    }

    @Test
    fun sameVersionShowsNoPrompt() {
        compose.waitForMainScreen()
        // The check answers within moments of the main screen; it has three seconds to show a dialog.
        assertThrows(ComposeTimeoutException::class.java) {
            compose.waitUntil(3_000) { compose.onAllNodes(hasText("Доступна версия", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
