/*
 * Shows the appearance settings screen as a navigation destination and maps its back action onto
 * the shared navigation controller.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.settings.AppearanceScreen

/*
 * Экран настроек: оформление
 */
internal class AppearanceDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Only the top back-stack entry is popped, which returns to the screen that navigated
        // here.
        AppearanceScreen(onBack = { navController.popBackStack() })
    }

}
