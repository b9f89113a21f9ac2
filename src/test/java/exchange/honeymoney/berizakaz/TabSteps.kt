package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

/**
 * Opens a drawer tab by its label. Role-filtered items appear once auth/me has answered, so the
 * label is waited for first.
 */
fun ComposeTestRule.openTab(label: String) {
    openDrawer()
    waitForText(label)
    onNodeWithText(label).performClick()
}

/** A courier-backend session of [login] as another client would open it (no Matrix device): token and user id. */
@Suppress("UNCHECKED_CAST")
fun courierSession(login: String, password: String): Pair<String, String> {
    val response = StandIn.call("POST", "auth/signin", body = mapOf("identifier" to login, "password" to password))
    return response["token"] as String to (response["user"] as Map<String, Any?>)["id"] as String
}

/**
 * A tall screen no wider than Robolectric's default 320dp. On a wider screen a text field inside a
 * dialog window never lets Compose go idle under Robolectric: the dialog is measured at the 320dp
 * preferred dialog width and again at the window's frame width on every traversal, the text
 * field's layout changes each time, and the test hangs (robolectric/robolectric#8460). The height
 * keeps the whole drawer on screen.
 */
const val NARROW_PHONE = "w320dp-h891dp"
