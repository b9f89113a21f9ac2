/*
 * Renders the call screen for a navigation entry from its route arguments and handles ending the
 * call. On end it reads the last call's Matrix room id from shared state, clears both shared
 * holders, and sends a hangup in the background if both ids are present. It then pops back to the
 * chats destination, keeping that destination on the stack.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.ui.call.CallScreen
import exchange.honeymoney.berizakaz.ui.chatlist.ChatListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainScreenCallEntry(
    private val scope: CoroutineScope,
    private val chatListViewModel: ChatListViewModel,
    private val navController: NavHostController,
    private val lastCallRoom: MutableState<String>,
    private val lastCallMatrixRoomId: MutableState<String>,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Missing arguments fall back to an empty string or false, so a route without roomName
        // never sends a hangup.
        val roomName = entry.arguments?.getString("roomName") ?: ""
        val callerName = entry.arguments?.getString("callerName") ?: ""
        val isVideo = entry.arguments?.getBoolean("isVideo") ?: false
        val isIncoming = entry.arguments?.getBoolean("isIncoming") ?: false
        val autoAccept = entry.arguments?.getBoolean("autoAccept") ?: false

        CallScreen(
            roomName = roomName,
            callerName = callerName,
            isVideo = isVideo,
            isIncoming = isIncoming,
            autoAccept = autoAccept,
            onEnd = {
                // The call id is the route's; lastCallRoom only holds it for incoming calls.
                val matrixRoomId = lastCallMatrixRoomId.value
                lastCallRoom.value = ""
                lastCallMatrixRoomId.value = ""
                // Отправляем hangup в комнату последнего звонка
                if (roomName.isNotBlank() && matrixRoomId.isNotBlank()) {
                    // matrixRoomId was read before the holders were cleared, so the launched
                    // hangup still targets the last call's room. Navigation below does not wait
                    // for it.
                    scope.launch {
                        // A failed hangup is swallowed so the screen still closes. The injected
                        // scope, not the composition, keeps the send running after the pop.
                        try { chatListViewModel.sendCallHangup(matrixRoomId, roomName) } catch (_: Exception) {}
                    }
                }
                // Возвращаемся в список чатов, сбрасывая весь стек до него
                navController.popBackStack(DrawerItem.CHATS.route, inclusive = false)
            },
        )
    }
}
