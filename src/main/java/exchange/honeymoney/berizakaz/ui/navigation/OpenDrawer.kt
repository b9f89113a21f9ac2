/*
 * Opens the drawer, suspending until its open animation completes.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
