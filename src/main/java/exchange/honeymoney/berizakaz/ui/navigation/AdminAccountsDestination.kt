/*
 * Shows the admin accounts screen as a navigation destination and gives it a callback that opens
 * the shared drawer. The scope and drawer state come from the constructor, and the drawer is
 * opened inside a launched coroutine because DrawerState.open suspends.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import exchange.honeymoney.berizakaz.ui.admin.AdminAccountsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Админка управления учётками. Гамбургер открывает drawer.
 */
class AdminAccountsDestination(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered on scope and drawerState, so recomposition reuses one lambda until either
        // changes; the trailing Unit keeps the lambda type () -> Unit instead of Job.
        val openDrawer = remember(scope, drawerState) {
            { scope.launch { drawerState.open() }; Unit }
        }
        AdminAccountsScreen(
            onOpenDrawer = openDrawer,
        )
    }
}
