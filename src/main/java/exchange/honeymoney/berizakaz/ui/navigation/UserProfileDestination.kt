package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.chat.UserProfileScreen

/** User profile screen for the login passed in the route arguments. */
internal class UserProfileDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or login key yields an empty login instead of null.
        val login = entry.arguments?.getString("login").orEmpty()
        exchange.honeymoney.berizakaz.ui.chat.UserProfileScreen(
            login = login,
            onBack = { navController.popBackStack() },
            onOpenChat = { roomId ->
                // Leave the profile, then open the chat room.
                navController.popBackStack()
                // If the entry left on top after the pop is already this chat, no second copy
                // is stacked (launchSingleTop would keep any chat on top, whatever its room).
                if (navController.currentBackStackEntry?.arguments?.getString("roomId") != roomId) {
                    navController.navigate("chat/$roomId")
                }
            },
        )
    }
}
