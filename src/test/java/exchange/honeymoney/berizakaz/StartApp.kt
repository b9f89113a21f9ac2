package exchange.honeymoney.berizakaz

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): launches the app under Robolectric as its host would, BeriZakazApp from the
 * manifest and then MainActivity, against the stand-in servers; with -Dstart.login and
 * -Dstart.password it signs in through the form. Leaves target/start/screen.png and the Compose
 * semantics tree in target/start/semantics.txt. Not a test: surefire runs it only when named.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val state = AppState()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val login = System.getProperty("start.login")
        if (login != null) {
            compose.signInThroughForm(login, System.getProperty("start.password", ""))
            // The main screen, or the sign-in form again, now with its error
            compose.waitUntil(20_000) {
                compose.onAllNodes(hasContentDescription("Поиск")).fetchSemanticsNodes().isNotEmpty() ||
                    compose.onAllNodes(hasText("Неверный", substring = true) or hasText("не найден", substring = true) or
                        hasText("Ошибка", substring = true) or hasText("Сервер", substring = true)).fetchSemanticsNodes().isNotEmpty()
            }
        } else {
            compose.waitForText("Войти")
        }
        Thread.sleep(1_000) // let the first sync and images arrive
        compose.waitForIdle()

        val out = File("target/start").apply { mkdirs() }
        File(out, "semantics.txt").writeText(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: wrote ${File(out, "screen.png").absolutePath} and semantics.txt")
    }
}
