/*
 * Shows the proxy settings screen for its route with one callback, which opens the navigation
 * drawer. The back-stack entry is not read.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import exchange.honeymoney.berizakaz.ui.settings.ProxyScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Proxy settings screen route of `MainScreen`; it only captures the objects it needs
 * (scope, drawer).
 */
internal class ProxyRouteContent(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // drawerState.open() suspends while the drawer animates, so it runs in a coroutine on the
        // shared scope. Keying on both objects keeps the same lambda across recompositions.
        val onMenuClick: () -> Unit = remember(scope, drawerState) {
            { scope.launch { drawerState.open() } }
        }
        ProxyScreen(onMenuClick = onMenuClick)
    }
}
