/*
 * Shows the about screen for a navigation entry, and its back action pops the given controller's
 * back stack to the previous destination.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.settings.AboutScreen

class AboutEntry(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        AboutScreen(onBack = { navController.popBackStack() })
    }
}
