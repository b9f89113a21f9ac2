/*
 * Wraps the conference list for the NavHost, using the controller, coroutine scope and drawer
 * state captured at construction. The animated scope and back-stack entry are not used.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.conference.ConferenceListScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * ═══ Conference List Screen ═══
 */
internal class ConferenceListDestination(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    /**
     * Joining pushes "conference/<roomName>" on top of this list, so leaving the conference pops
     * back here.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Uri.encode keeps a room name with spaces or slashes as one segment of
        // "conference/{roomName}". drawerState.open() suspends, so it is launched in scope.
        ConferenceListScreen(
                        onJoinConference = { roomName ->
                            navController.navigate("conference/${Uri.encode(roomName)}")
                        },
                        onMenuClick = {
                            scope.launch { drawerState.open() }
                        }
                    )
    }

}
