/*
 * Shows the chat info screen for the room id carried in the route. Each user action on that screen
 * becomes a call on the shared navigation controller: going back, going back to the start of the
 * graph, joining a conference or opening the chat's media gallery.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.chat.ChatInfoScreen

/*
 * ═══ Экран информации о чате ═══
 */
internal class ChatInfoDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // If the roomId argument is missing, an empty string is used, so the screen never gets a
        // null chat id.
        val roomId = entry.arguments?.getString("roomId") ?: ""
                    // onBackToStart pops every entry above the graph's start destination and keeps
                    // the start itself, because inclusive is false. The room name is URI-encoded
                    // so that it stays inside one route segment; for example, "Team A/B" becomes
                    // "Team%20A%2FB".
                    ChatInfoScreen(
                        chatId = roomId,
                        onBack = { navController.popBackStack() },
                        onBackToStart = { navController.popBackStack(navController.graph.startDestinationId, false) },
                        onJoinConference = { roomName ->
                            navController.navigate("conference/${Uri.encode(roomName)}")
                        },
                        onOpenMediaGallery = { chatId ->
                            navController.navigate("media_gallery/$chatId") {
                                // If the gallery is already the top entry, it is reused instead of
                                // a duplicate being pushed.
                                launchSingleTop = true
                            }
                        }
                    )
    }

}
