/*
 * Shows the chat list as a navigation destination and wires three callbacks into it. A room click
 * navigates to the chat route, a conference click does nothing, and back opens the drawer through
 * the constructor's scope and drawer state.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.chatlist.ChatListScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Список диалогов — экран с drawer-гамбургером.
 * Открытие комнаты ведёт на маршрут `chat/{roomId}` с launchSingleTop.
 */
class ChatListDestination(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // launchSingleTop means clicking a room whose chat route is already on top of the back
        // stack does not push a second copy; the room id is inserted into the path unencoded.
        val openRoom = remember(navController) {
            { roomId: String ->
                navController.navigate("chat/${roomId}") { launchSingleTop = true }
                Unit
            }
        }
        // Ignores the room id and returns Unit, so conference clicks trigger no navigation.
        val openRoomPip = remember { { _: String -> Unit } }
        val openDrawer = remember(scope, drawerState) {
            { scope.launch { drawerState.open() }; Unit }
        }
        ChatListScreen(
            onChatClick = openRoom,
            onConferenceClick = openRoomPip,
            onBack = openDrawer,
        )
    }
}
