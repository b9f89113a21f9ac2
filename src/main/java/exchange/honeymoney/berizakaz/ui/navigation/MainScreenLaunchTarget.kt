package exchange.honeymoney.berizakaz.ui.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.MainActivity

/**
 * Opens, once, what MainActivity's launching intent asked for: a message's chat, a group call, or
 * a call already accepted on the incoming-call screen (which then shows no ringing).
 */
@Composable
internal fun MainScreenLaunchTarget(navController: NavHostController, lastCallRoom: MutableState<String>) {
    val activity = LocalContext.current as? MainActivity ?: return
    val route = activity.pendingRoute.value
    val call = activity.pendingCall.value
    LaunchedEffect(route) {
        if (route == null) return@LaunchedEffect
        activity.pendingRoute.value = null
        try {
            navController.navigate(route) { launchSingleTop = true }
        } catch (_: Exception) {}
    }
    LaunchedEffect(call) {
        if (call == null) return@LaunchedEffect
        activity.pendingCall.value = null
        // The same call's invite, arriving by sync, must not open it again as ringing.
        lastCallRoom.value = call.roomName
        try {
            navController.navigate(
                "call/${Uri.encode(call.roomName)}/${Uri.encode(call.callerName)}/${call.isVideo}/true?autoAccept=true"
            ) { launchSingleTop = true }
        } catch (_: Exception) {}
    }
}
