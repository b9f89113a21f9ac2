package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class RecordingsTabTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "ivan" to "courier123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** The stand-in keeps no recordings, so the tab shows its empty state after the load. */
    @Test
    fun emptyRecordingsListSaysSo() {
        compose.openTab("Записи")
        compose.waitForText("Записей пока нет")
    }
}
