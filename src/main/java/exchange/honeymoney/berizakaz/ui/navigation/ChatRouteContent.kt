/*
 * Turns a chat back-stack entry into a ChatScreen with callbacks for going back, chat info, user
 * profiles, and direct or group calls. The room id comes from the entry's arguments, and the
 * direct-call callback also stores it in the shared lastCallMatrixRoomId state before navigating.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.chat.ChatScreen
import java.net.URLEncoder

/**
 * Chat screen route of `MainScreen`; it only captures the objects it needs
 * (navigation controller, last call room state).
 */
internal class ChatRouteContent(
    private val navController: NavHostController,
    private val lastCallMatrixRoomId: MutableState<String>,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing roomId argument gives an empty string, which is still passed to ChatScreen and
        // placed in the chat_info route.
        val roomId = entry.arguments?.getString("roomId") ?: ""
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Keyed on roomId, so a new room gets a lambda that captures the new id rather than the
        // old one.
        val onChatInfo = remember(navController, roomId) {
            {
                navController.navigate("chat_info/$roomId") {
                    launchSingleTop = true
                }
            }
        }
        val onUserProfile = remember(navController) {
            { login: String ->
                navController.navigate("user_profile/$login") {
                    launchSingleTop = true
                }
            }
        }
        val onCall = remember(roomId, navController) {
            { roomName: String, callerName: String, videoEnabled: Boolean ->
                // Remember which chat the call was started from.
                lastCallMatrixRoomId.value = roomId
                // Uri.encode stops slashes in names from splitting route segments, so "a/b"
                // becomes "a%2Fb". The last segment is always false here.
                navController.navigate("call/${Uri.encode(roomName)}/${Uri.encode(callerName)}/$videoEnabled/false") {
                    launchSingleTop = true
                }
            }
        }
        val onGroupCall = remember(navController) {
            { matrixRoomId: String, displayName: String ->
                val encodedRoomId = URLEncoder.encode(matrixRoomId, "UTF-8")
                val encodedName = URLEncoder.encode(displayName, "UTF-8")
                navController.navigate("group_call/$encodedRoomId/$encodedName") {
                    launchSingleTop = true
                }
            }
        }
        ChatScreen(
            roomId = roomId,
            onBack = onBack,
            onChatInfo = onChatInfo,
            onUserProfile = onUserProfile,
            onCall = onCall,
            onGroupCall = onGroupCall,
        )
    }
}
