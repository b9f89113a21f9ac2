package exchange.honeymoney.berizakaz

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.rules.ActivityScenarioRule
import exchange.honeymoney.berizakaz.ui.navigation.ChatInfoDestination
import exchange.honeymoney.berizakaz.ui.navigation.MediaGalleryDestination
import exchange.honeymoney.berizakaz.ui.theme.BeriZakazTheme
import kotlin.random.Random
import kotlinx.coroutines.runBlocking

/** The first screen of the test's graph, where "back to the start" leads. */
const val START = "Начало графа"

/**
 * A group named [name] that the app's user creates on the stand-in, with [joined] (login to password)
 * invited and joined; returns its room id.
 */
fun AppState.createGroup(name: String, vararg joined: Pair<String, String>): String {
    val token = runBlocking { store.getMatrixToken() }
    val roomId = StandIn.call(
        "POST", "_matrix/client/v3/createRoom", token,
        mapOf("name" to name, "preset" to "private_chat", "invite" to joined.map { "@${it.first}:localhost" }),
    )["room_id"] as String
    joined.forEach { (login, password) ->
        StandIn.call("POST", "_matrix/client/v3/rooms/$roomId/join", StandIn.signIn(login, password).second, emptyMap())
    }
    return roomId
}

/** The room's state event content of [type], as the stand-in holds it. */
fun AppState.roomState(roomId: String, type: String): Map<String, Any?> =
    StandIn.call("GET", "_matrix/client/v3/rooms/$roomId/state/$type", runBlocking { store.getMatrixToken() })

/** The membership of [userId] in the room, read by [login] (who must be in it). */
@Suppress("UNCHECKED_CAST")
fun membership(roomId: String, userId: String, login: Pair<String, String>): String? {
    val members = StandIn.call("GET", "_matrix/client/v3/rooms/$roomId/members", StandIn.signIn(login.first, login.second).second)
    return (members["chunk"] as List<Map<String, Any?>>).firstOrNull { it["state_key"] == userId }
        ?.let { (it["content"] as Map<String, Any?>)["membership"] as String? }
}

fun uniqueName(prefix: String) = "$prefix ${Random.nextInt(1000, 9999)}"

/**
 * Waits for the room in the chat list (so the app's sync has it), then shows the chat info route
 * through the app's own route piece, opened as the app opens it from the room's chat, in a graph
 * whose start is [START]; the gallery route is there too.
 */
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.openChatInfo(roomId: String, roomName: String) {
    waitForMainScreen()
    waitForText(roomName, 30_000)
    // The activity has its content already: the test's graph replaces it in the same view.
    activity.runOnUiThread {
        activity.setContent {
            BeriZakazTheme {
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = "start") {
                    composable("start") { Text(START) }
                    composable("chat/{roomId}") { Text("Чат") }
                    composable("chat_info/{roomId}") { ChatInfoDestination(navController)(this, it) }
                    composable("media_gallery/{chatId}") { MediaGalleryDestination(navController)(this, it) }
                }
                LaunchedEffect(Unit) {
                    navController.navigate("chat/$roomId")
                    navController.navigate("chat_info/$roomId")
                }
            }
        }
    }
    waitForText("Информация")
}

/** Scrolls the screen's list to the item showing [text] and returns that node. */
fun ComposeTestRule.scrollToText(text: String): SemanticsNodeInteraction {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    return onNodeWithText(text)
}
