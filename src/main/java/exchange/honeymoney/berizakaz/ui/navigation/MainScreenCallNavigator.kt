/*
 * Opens the call screen for each incoming call whose room differs from the stored last room. The
 * room is kept in state shared with MainScreenCallCleanup, so repeated emissions for one room are
 * ignored until cleanup clears it.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.data.repository.IncomingCallData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Перехватываем только входящие звонки
 */
class MainScreenCallNavigator(
    private val navController: NavHostController,
    private val lastCallRoom: MutableState<String>,
) : FlowCollector<IncomingCallData> {
    override suspend fun emit(call: IncomingCallData) {
        if (call.roomName != lastCallRoom.value) {
            lastCallRoom.value = call.roomName

            try {
                // The names are URI-encoded so characters such as '/' stay inside a single route
                // segment. The last segment is always true.
                navController.navigate("call/${Uri.encode(call.roomName)}/${Uri.encode(call.callerName)}/${call.isVideo}/true") {
                    launchSingleTop = true
                }
            } catch (_: Exception) {}
        }
    }
}
