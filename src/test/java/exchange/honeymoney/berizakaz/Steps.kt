package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

/** Opens the drawer from the chat list's top bar. */
fun ComposeTestRule.openDrawer() {
    waitForMainScreen()
    onNodeWithContentDescription("Меню").performClick()
}

/** Opens the profile through the drawer's "Настройки" item (route tab_profile). */
fun ComposeTestRule.openProfile() {
    openDrawer()
    onNodeWithText("Настройки").performClick()
    waitForText("Мой профиль")
}

/**
 * A phone-sized screen: the drawer does not scroll, and on Robolectric's default 470dp-high screen
 * its last item, "Настройки", lies below the edge.
 */
const val PHONE = "w411dp-h891dp"
