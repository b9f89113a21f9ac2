/*
 * Shows the full-screen conference for the room named in the route. The display name comes from a
 * user State shared with the rest of the navigation setup and is read during composition.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.conference.ConferenceScreen

/*
 * Экран конференции (полноэкранный)
 */
internal class ConferenceDestination(
    private val navController: NavHostController,
    private val userState: State<UserDto?>
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // If the roomName argument is absent, an empty string is used.
        val roomName = entry.arguments?.getString("roomName") ?: ""
                    // Reading userState.value here makes this composable recompose when the user
                    // changes. A null user, or a null name, falls back to the default label
                    // "Участник".
                    val username = userState.value?.name ?: "Участник"
                    ConferenceScreen(
                        roomName = roomName,
                        displayName = username,
                        onBack = { navController.popBackStack() }
                    )
    }

}
