/*
 * Signs in through the form with no prior session, opens the drawer, and checks which items each
 * role sees. Admin gets accounts and the map, a courier neither.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class DrawerTest {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun adminSeesAccountsAndMap() {
        compose.signInThroughForm("admin", "admin123")
        compose.openDrawer()
        // The header's role line: auth/me has answered, so the items are filtered by the real role.
        compose.waitForText("admin")
        compose.onNodeWithText("Аккаунты").assertIsDisplayed()
        compose.onNodeWithText("Карта").assertIsDisplayed()
    }

    @Test
    fun courierSeesNeitherAccountsNorMap() {
        compose.signInThroughForm("ivan", "courier123")
        compose.openDrawer()
        // Waiting for the role line first keeps the absence checks below from passing before the
        // role is known.
        compose.waitForText("courier")
        compose.onNodeWithText("Финансы").assertIsDisplayed()
        // assertDoesNotExist means the item is absent from the semantics tree, not merely hidden.
        compose.onNodeWithText("Аккаунты").assertDoesNotExist()
        compose.onNodeWithText("Карта").assertDoesNotExist()
    }
}
