/*
 * Shows the proxy settings screen as a navigation destination and leaves it when the user goes
 * back.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.settings.ProxyScreen

internal class ProxyDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Going back pops this screen off the shared back stack, returning to the entry beneath
        // it.
        ProxyScreen(onBack = { navController.popBackStack() })
    }
}
