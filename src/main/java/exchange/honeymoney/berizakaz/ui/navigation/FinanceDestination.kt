/*
 * Shows the finance screen as a navigation destination, with a menu callback that opens the shared
 * drawer by launching the suspend DrawerState.open in the supplied scope.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import exchange.honeymoney.berizakaz.ui.finance.FinanceScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Финансы.
 */
class FinanceDestination(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on scope and drawerState so the callback instance stays stable across
        // recompositions; Unit makes the lambda return Unit instead of the launched Job.
        val openDrawer = remember(scope, drawerState) {
            { scope.launch { drawerState.open() }; Unit }
        }
        FinanceScreen(
            onMenuClick = openDrawer,
        )
    }
}
