/*
 * Shows the channels screen and slides the navigation drawer open when the user taps its menu
 * button.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import exchange.honeymoney.berizakaz.ui.channels.ChannelsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChannelsDestination(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // this.scope is the class's CoroutineScope, since the bare name scope here is the
        // AnimatedContentScope parameter.
        ChannelsScreen(onMenuClick = { openDrawer(this.scope, drawerState) })
    }

    private fun openDrawer(scope: CoroutineScope, state: DrawerState) {
        // DrawerState.open suspends while the drawer animates, so it must run in a launched
        // coroutine.
        scope.launch { state.open() }
    }
}
