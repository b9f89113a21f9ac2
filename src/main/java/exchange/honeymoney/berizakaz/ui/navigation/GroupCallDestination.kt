/*
 * Shows a group call screen for a room named in the route arguments and returns to the chats
 * screen when the call ends. Both arguments are URL-decoded before use, and the end callback pops
 * the back stack down to the chats route.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.call.GroupCallScreen
import java.net.URLDecoder

/**
 * Групповой звонок. Берёт из аргументов маршрута `matrixRoomId`
 * и `displayName` (URL-декодированные). При уходе с экрана
 * поп-бэкает обратно в чат-лист.
 */
class GroupCallDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing argument bundle or key gives an empty string rather than null; URLDecoder also
        // turns any plus sign into a space.
        val matrixRoomId = backStackEntry.arguments?.getString("matrixRoomId")
            ?.let { URLDecoder.decode(it, "UTF-8") }
            .orEmpty()
        val displayName = backStackEntry.arguments?.getString("displayName")
            ?.let { URLDecoder.decode(it, "UTF-8") }
            .orEmpty()
        val onBack = remember(navController) {
            {
                // inclusive = false keeps the chats entry and removes everything above it; if that
                // route is not on the back stack, nothing is popped.
                navController.popBackStack(DrawerItem.CHATS.route, inclusive = false)
                // popBackStack returns Boolean, so Unit makes the lambda fit the () -> Unit end
                // callback.
                Unit
            }
        }
        GroupCallScreen(
            matrixRoomId = matrixRoomId,
            roomDisplayName = displayName,
            onEnd = onBack,
        )
    }
}
