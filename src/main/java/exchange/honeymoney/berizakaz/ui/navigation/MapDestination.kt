/*
 * Shows the map screen as a navigation destination and hands it a callback that opens the shared
 * drawer, launching the suspend DrawerState.open in the scope passed to the constructor.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import exchange.honeymoney.berizakaz.ui.map.MapScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Карта. Тот же drawer-гамбургер, что и в
 * остальных экранах верхнего уровня.
 */
class MapDestination(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered on scope and drawerState to keep one lambda across recompositions; the
        // trailing Unit discards the Job returned by launch.
        val openDrawer = remember(scope, drawerState) {
            { scope.launch { drawerState.open() }; Unit }
        }
        MapScreen(
            onOpenDrawer = openDrawer,
        )
    }
}
