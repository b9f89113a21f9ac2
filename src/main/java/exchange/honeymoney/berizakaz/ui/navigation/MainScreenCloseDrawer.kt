package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.material3.DrawerState

/**
 * Close drawer suspend function
 */
suspend fun closeDrawer(drawerState: DrawerState) {
    // Suspends until the drawer finishes closing, so call it from a coroutine.
    drawerState.close()
}
