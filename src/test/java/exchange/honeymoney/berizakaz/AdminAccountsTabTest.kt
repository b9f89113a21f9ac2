/*
 * Exercises the admin's account and proxy screens on a narrow phone layout, checking each action
 * both in the UI and through direct StandIn calls made with the admin token. Users are made either
 * through the UI or by makeUser. Every id goes into created, so removeCreatedUsers can delete it
 * after the test. Logins carry suffix so that runs in one JVM do not collide. openUserAction opens
 * the accounts tab, waits for the named row and picks one action for it. courierSession signs a
 * user in directly, to prove what StandIn accepts.
 */
package exchange.honeymoney.berizakaz

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = NARROW_PHONE)
class AdminAccountsTabTest {
    @get:Rule(order = 0) val state = AppState(signedIn = "admin" to "admin123")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val adminToken by lazy { runBlocking { state.store.getCourierToken()!! } }
    private val created = mutableListOf<String>()
    /**
     * Takes the last six decimal digits of the nanosecond clock. For example, 1234567890123 %
     * 1_000_000 = 890123, so the login "sergey" becomes "sergey890123".
     */
    private val suffix = System.nanoTime() % 1_000_000

    /** A courier made on the stand-in by the admin; returns his id. */
    @Suppress("UNCHECKED_CAST")
    private fun makeUser(login: String, name: String): String {
        // Creates a courier with the fixed password "pass123", which later courierSession calls
        // sign in with.
        val user = StandIn.call("POST", "auth/create-user", adminToken,
            mapOf("login" to login, "password" to "pass123", "name" to name, "role" to "courier"))["user"] as Map<String, Any?>
        // The id is recorded before it is returned, so cleanup removes the user even if the test
        // fails afterwards.
        return (user["id"] as String).also { created += it }
    }

    @Suppress("UNCHECKED_CAST")
    private fun users() = StandIn.call("GET", "users", adminToken)["list"] as List<Map<String, Any?>>

    /** The stand-in keeps users for the whole JVM: remove the ones made here. */
    @After
    fun removeCreatedUsers() {
        // runCatching keeps one failed delete, such as for a user the test already deleted, from
        // skipping the rest or replacing the test's own result.
        created.forEach { id -> runCatching { StandIn.call("DELETE", "auth/users/$id", adminToken) } }
    }

    private fun openUserAction(name: String, action: String) {
        compose.openTab("Аккаунты")
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
        compose.onNodeWithText(action).performClick()
    }

    @Test
    fun listShowsTheDataFilesUsers() {
        compose.openTab("Аккаунты")
        // Every one of these names must appear in the list, followed by the login-and-role line of
        // one user.
        listOf("Анна Смирнова", "Олег Петров", "Мария Козлова", "Иван Соколов", "Павел Орлов", "Елена Волкова")
            .forEach { compose.waitForText(it) }
        compose.waitForText("ivan · Курьер")
    }

    @Test
    fun createdUserSignsInWithTheGivenPassword() {
        val login = "sergey$suffix"
        compose.openTab("Аккаунты")
        compose.onNodeWithContentDescription("Новый пользователь").performClick()
        compose.onNode(hasSetTextAction() and hasText("Имя")).performTextInput("Сергей Новиков")
        compose.onNode(hasSetTextAction() and hasText("Логин")).performTextInput(login)
        compose.onNode(hasSetTextAction() and hasText("Пароль")).performTextInput("start42")
        compose.onNode(hasSetTextAction() and hasText("Телефон")).performTextInput("+79000000077")
        compose.onNodeWithText("Создать").performClick()
        compose.waitForText("Сергей Новиков")
        // Signing in with the password typed into the form proves the account was stored with it;
        // the returned id is added to created for cleanup.
        val (_, id) = courierSession(login, "start42")
        created += id
        // single fails if the list holds the id zero times or more than once.
        val user = users().single { it["id"] == id }
        assertEquals("courier", user["role"])
        assertEquals("+79000000077", user["phone"])
    }

    @Test
    fun blockedUserIsRefusedSignIn() {
        val login = "blocked$suffix"
        makeUser(login, "Борис Блоков")
        openUserAction("Борис Блоков", "Заблокировать")
        // The first click on this label chose the action; this second click on the same label
        // confirms it.
        compose.onNodeWithText("Заблокировать").performClick()
        compose.waitForText("Заблокирован")
        // The refusal surfaces as an IllegalStateException from the helper, and its message must
        // contain the 403 status.
        val refusal = assertThrows(IllegalStateException::class.java) { courierSession(login, "pass123") }
        assertTrue(refusal.message!!.contains("403"))
    }

    @Test
    fun wipeEndsTheUsersSessions() {
        val login = "wiped$suffix"
        makeUser(login, "Василий Стёркин")
        val (token, _) = courierSession(login, "pass123")
        openUserAction("Василий Стёркин", "Завершить все сеансы")
        compose.onNodeWithText("Завершить").performClick()
        // Polls until the token issued before the wipe no longer works for auth/me. Any failure
        // counts, so the test shows that the session ended, not how it was refused.
        compose.waitUntil(10_000) { runCatching { StandIn.call("GET", "auth/me", token) }.isFailure }
    }

    @Test
    fun editedNameAndPhoneReachTheStandIn() {
        val id = makeUser("edited$suffix", "Глеб Старый")
        openUserAction("Глеб Старый", "Изменить")
        compose.onNode(hasSetTextAction() and hasText("Имя")).performTextReplacement("Глеб Новый")
        compose.onNode(hasSetTextAction() and hasText("Телефон")).performTextReplacement("+79000000088")
        compose.onNodeWithText("Сохранить").performClick()
        compose.waitForText("Глеб Новый")
        val user = users().single { it["id"] == id }
        assertEquals("Глеб Новый", user["name"])
        assertEquals("+79000000088", user["phone"])
    }

    @Test
    fun deletedUserLeavesTheListAndTheStandIn() {
        val id = makeUser("deleted$suffix", "Денис Удалов")
        openUserAction("Денис Удалов", "Удалить")
        compose.onNodeWithText("Удалить").performClick()
        // Passes once no node shows the name; the user list fetched directly must then lack the id
        // as well.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Денис Удалов")).fetchSemanticsNodes().isEmpty() }
        assertTrue(users().none { it["id"] == id })
    }

    /**
     * The list is fetched again from the stand-in after the create, so the row shows what it stored;
     * that load also clears the error of a delete the stand-in refused earlier.
     */
    @Test
    fun createdProxyConfigIsListed() {
        // Creates a config directly on StandIn so the app lists it. The config is then deleted on
        // StandIn behind the app's back, so the app's own delete of that row is refused.
        val gone = StandIn.call("POST", "proxy/configs", adminToken, mapOf("name" to "Старый $suffix", "type" to "http", "host" to "old.example", "port" to 80))
        compose.openTab("VPN и Прокси")
        compose.waitForText("Старый $suffix")
        // Deleted from another device meanwhile: the app's delete is refused
        StandIn.call("DELETE", "proxy/configs/${gone["id"]}", adminToken)
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Delete").performClick()
        // The refused delete has to show up as a line containing "Ошибка:".
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ошибка:", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        compose.waitForText("Add")
        compose.onNodeWithText("Add").performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Склад $suffix")
        compose.onNode(hasSetTextAction() and hasText("Host")).performTextInput("proxy.example")
        compose.onNode(hasSetTextAction() and hasText("Port")).performTextInput("3128")
        compose.onNodeWithText("Create").performClick()
        // After the create, the row shows the stored name, type, host and port.
        compose.waitForText("Склад $suffix")
        compose.waitForText("HTTP · proxy.example:3128")
        // The earlier error must be gone by now, which the list reload after the create brings
        // about.
        compose.onNodeWithText("Ошибка:", substring = true).assertDoesNotExist()
    }
}
