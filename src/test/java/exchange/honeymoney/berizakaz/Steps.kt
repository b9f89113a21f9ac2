package exchange.honeymoney.berizakaz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.ByteArrayInputStream
import org.robolectric.Shadows.shadowOf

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

/** A 1×1 PNG, for pickers. */
val PNG: ByteArray = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)

/**
 * Answers the picker the app has launched (GetContent, an activity started for a result) with
 * [bytes] as the content Uri .../[name]; every open of the Uri reads them afresh. Returns the
 * picker's intent.
 */
fun AndroidComposeTestRule<*, out ComponentActivity>.pick(name: String, bytes: ByteArray = PNG): Intent {
    val uri = Uri.parse("content://exchange.honeymoney.berizakaz.test/$name")
    shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
    val shadow = shadowOf(activity)
    waitUntil(5_000) { shadow.peekNextStartedActivityForResult() != null }
    val request = shadow.nextStartedActivityForResult.intent
    shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    return request
}
