package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.settings.AppearanceScreen

/*
 * Экран настроек: оформление
 */
internal class MainScreenKt_MainScreen_17_1_1_28(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        it: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Takes nothing from the back-stack entry. Back pops one entry and returns to the screen
        // that opened appearance.
        AppearanceScreen(onBack = { navController.popBackStack() })
    }

}
