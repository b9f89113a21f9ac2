package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.profile.ProfileScreen
import exchange.honeymoney.berizakaz.ui.profile.ProfileViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Profile screen route of `MainScreen`; it only captures the objects it needs
 * (scope, drawer, navigation controller, view model, the way back to sign-in).
 */
internal class ProfileRouteContent(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val profileViewModel: ProfileViewModel,
    private val onLoggedOut: () -> Unit,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // open() suspends, so the click launches it in scope. Keyed on both captured objects, the
        // lambda is rebuilt only when one of them changes.
        val onMenuClick: () -> Unit = remember(scope, drawerState) {
            { scope.launch { drawerState.open() } }
        }
        // Keyed only on navController, the one object it captures. Routes reach navigate()
        // unchanged; a route with no destination in the graph is ignored instead of throwing.
        val onNavigate = remember(navController) {
            { route: String -> if (navController.graph.findNode(route) != null) navController.navigate(route) }
        }
        ProfileScreen(
            onMenuClick = onMenuClick,
            onNavigate = onNavigate,
            onLogout = onLoggedOut,
            viewModel = profileViewModel,
        )
    }
}
