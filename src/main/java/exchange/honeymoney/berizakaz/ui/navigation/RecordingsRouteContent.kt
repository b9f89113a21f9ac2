/*
 * Shows the recordings screen for its route with a single menu callback that opens the navigation
 * drawer. Nothing is read from the back-stack entry.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import exchange.honeymoney.berizakaz.ui.recordings.RecordingsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Recordings screen route of `MainScreen`; it only captures the objects it needs
 * (scope, drawer).
 */
internal class RecordingsRouteContent(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // open() is a suspend call, so it is launched in the passed scope. The lambda is only
        // rebuilt when scope or drawerState changes.
        val onMenuClick: () -> Unit = remember(scope, drawerState) {
            { scope.launch { drawerState.open() } }
        }
        RecordingsScreen(onMenuClick)
    }
}
