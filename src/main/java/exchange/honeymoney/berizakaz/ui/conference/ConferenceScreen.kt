package exchange.honeymoney.berizakaz.ui.conference

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.MainActivity
import exchange.honeymoney.berizakaz.service.DebugLogger
import java.net.URLEncoder

/**
 * Requests microphone and camera permissions on entry, then hands the
 * meeting URL to MainActivity and leaves the screen.
 */
@Composable
fun ConferenceScreen(
    roomName: String,
    displayName: String = "Участник",
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val activity = context as? MainActivity

    // Set once the permission request has finished, whatever the result
    var permissionsGranted by remember { mutableStateOf(false) }

    // Auto-request camera + mic permissions on entry
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsGranted = true }

    // Runs once on entry; the result callback fires whatever the user answers, so a denial still
    // proceeds to join.
    LaunchedEffect(Unit) {
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
        )
    }

    // Publish the meeting URL to the activity once the permission request is done
    LaunchedEffect(permissionsGranted) {
        if (!permissionsGranted) return@LaunchedEffect
        DebugLogger.action("conf.join", roomName)
        // Encoding both values means names containing '&', '=' or spaces cannot break the query
        // string.
        val encodedName = URLEncoder.encode(displayName, "UTF-8")
        val encodedRoom = URLEncoder.encode(roomName, "UTF-8")
        // The room is reused as the title; _t makes each join URL differ even for the same room
        // and name.
        val url = "${BuildConfig.LIVEKIT_MEET_URL}/?room=${encodedRoom}&name=${encodedName}&title=${encodedRoom}&_t=${System.currentTimeMillis()}"
        // When the host is not MainActivity nothing is published, but onBack still runs.
        activity?.activeConferenceUrl?.value = url
        activity?.conferenceMinimized?.value = false
        activity?.showConferenceMiniPlayer?.value = false

        // Leave this screen
        onBack()
    }
}
