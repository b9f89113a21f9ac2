/*
 * Hosts the app's two-screen navigation. It starts on "auth", moves to "main" after a successful
 * login, and returns to "auth" on logout. Each move removes the screen being left from the back
 * stack. Every screen change fades in and out over 200 ms.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import exchange.honeymoney.berizakaz.ui.auth.AuthScreen

@Composable
fun AppNavGraph() {
    // Remembered across recompositions; both callbacks below navigate through this one controller.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = "auth",
        enterTransition = { fadeIn(animationSpec = tween(200)) },
        exitTransition = { fadeOut(animationSpec = tween(200)) }
    ) {
        composable("auth") {
            AuthScreen(
                onLoginSuccess = {
                    navController.navigate("main") {
                        // inclusive = true pops "auth" itself as well, so Back from "main" cannot
                        // reopen the login screen.
                        popUpTo("auth") { inclusive = true }
                    }
                }
            )
        }

        composable("main") {
            MainScreen(
                onLoggedOut = {
                    navController.navigate("auth") {
                        // Signing out drops "main", so Back on the login screen cannot return to it.
                        popUpTo("main") { inclusive = true }
                    }
                }
            )
        }
    }
}
