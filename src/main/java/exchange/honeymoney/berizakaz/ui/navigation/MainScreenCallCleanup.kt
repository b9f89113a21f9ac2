/*
 * Collects room names from a flow: it clears the last-call room state, then pops the back stack
 * down to the chats route, keeping chats itself on the stack.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

/**
 * Очищаем lastCallRoom и возвращаемся к экрану чатов
 */
class MainScreenCallCleanup(
    private val navController: NavHostController,
    private val lastCallRoom: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(roomName: String) {
        // Resetting to empty lets MainScreenCallNavigator open a call for any room again,
        // including the room just used.
        lastCallRoom.value = ""
        try {
            navController.popBackStack(DrawerItem.CHATS.route, false)
        } catch (_: Exception) {}
    }
}
