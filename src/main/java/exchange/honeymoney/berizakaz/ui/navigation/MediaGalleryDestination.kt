/*
 * Shows the media gallery for the chat id taken from the route and wires the back action to pop
 * the shared navigation controller.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.chat.MediaGalleryScreen

/*
 * Экран медиагалереи чата
 */
internal class MediaGalleryDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // If the chatId argument is missing, an empty string is used, so MediaGalleryScreen always
        // gets a non-null id.
        val chatId = entry.arguments?.getString("chatId") ?: ""
                    MediaGalleryScreen(
                        chatId = chatId,
                        onBack = { navController.popBackStack() }
                    )
    }

}
