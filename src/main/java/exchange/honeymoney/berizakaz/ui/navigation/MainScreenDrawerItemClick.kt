/*
 * Wraps a drawer item and its navigation dependencies as a no-argument function, so a click
 * handler can be passed where () -> Unit is expected. invoke forwards every captured value to
 * onDrawerItemClick.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler
 */
class MainScreenDrawerItemClick(
    private val item: DrawerItem,
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val state: MutableState<String>,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() {
        onDrawerItemClick(item, scope, navController, state, drawerState)
    }
}
