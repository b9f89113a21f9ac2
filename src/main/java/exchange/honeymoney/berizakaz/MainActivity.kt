package exchange.honeymoney.berizakaz

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import dagger.hilt.android.AndroidEntryPoint
import exchange.honeymoney.berizakaz.ui.call.CallWebChromeClient
import exchange.honeymoney.berizakaz.ui.navigation.AppNavGraph
import exchange.honeymoney.berizakaz.ui.theme.BeriZakazTheme
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import java.net.URLEncoder

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    // Written by ConferenceScreen when a meeting is opened.
    val activeConferenceUrl = mutableStateOf<String?>(null)
    val conferenceMinimized = mutableStateOf(false)
    val showConferenceMiniPlayer = mutableStateOf(false)

    // What the launching intent asks for, until the main screen has opened it (MainScreenLaunchTarget):
    // a route (a message's chat, a group call) or a call accepted on the incoming-call screen.
    val pendingRoute = mutableStateOf<String?>(null)
    val pendingCall = mutableStateOf<PendingCall?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity (rotation) has handled its intent already.
        if (savedInstanceState == null) readLaunchIntent(intent)
        setContent {
            BeriZakazTheme {
                Box(Modifier.fillMaxSize()) {
                    AppNavGraph()
                    activeConferenceUrl.value?.let { url -> ConferenceOverlay(url, this@MainActivity) }
                }
            }
        }
    }

    // The notifications start this activity with NEW_TASK | CLEAR_TOP; being singleTop, it gets
    // them here while it runs.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readLaunchIntent(intent)
    }

    private fun readLaunchIntent(intent: Intent) {
        val callRoom = intent.getStringExtra("call_room_name")
        val groupCallMatrixId = intent.getStringExtra("group_call_matrix_id")
        val roomId = intent.getStringExtra("roomId")
        when {
            // IncomingCallActivity: the user has accepted this call.
            !callRoom.isNullOrEmpty() -> pendingCall.value = PendingCall(
                roomName = callRoom,
                callerName = intent.getStringExtra("call_caller_name") ?: "",
                isVideo = intent.getBooleanExtra("call_is_video", false),
            )
            // The group call notification; both segments are URL-encoded as GroupCallDestination
            // decodes them.
            !groupCallMatrixId.isNullOrEmpty() -> pendingRoute.value = "group_call/" +
                URLEncoder.encode(groupCallMatrixId, "UTF-8") + "/" +
                URLEncoder.encode(intent.getStringExtra("group_call_name") ?: "", "UTF-8")
            // A message notification opens its room.
            !roomId.isNullOrEmpty() -> pendingRoute.value = "chat/" + Uri.encode(roomId)
        }
    }
}

/**
 * The meeting that ConferenceScreen published, above the navigation: full screen, or minimised to
 * a mini player in the corner while the rest of the app is used. The WebView stays the same in
 * both, so the meeting goes on; leaving clears the URL, which removes it.
 */
@Composable
private fun ConferenceOverlay(url: String, activity: MainActivity) {
    val minimized = activity.conferenceMinimized.value && activity.showConferenceMiniPlayer.value
    val minimize = {
        activity.conferenceMinimized.value = true
        activity.showConferenceMiniPlayer.value = true
    }
    val expand = {
        activity.conferenceMinimized.value = false
        activity.showConferenceMiniPlayer.value = false
    }
    val leave = {
        activity.activeConferenceUrl.value = null
        activity.conferenceMinimized.value = false
        activity.showConferenceMiniPlayer.value = false
    }
    // Back on the full-screen meeting minimises it rather than leaving it.
    BackHandler(enabled = !minimized) { minimize() }

    Box(Modifier.fillMaxSize()) {
        Box(
            if (minimized) {
                Modifier.align(Alignment.BottomEnd).padding(16.dp).size(160.dp, 220.dp)
                    .clip(RoundedCornerShape(12.dp)).background(DarkBackground)
            } else {
                Modifier.fillMaxSize().background(DarkBackground).statusBarsPadding()
            }
        ) {
            // A new meeting URL gets a new page.
            key(url) { ConferenceWebView(url, Modifier.fillMaxSize()) }
            Row(Modifier.align(Alignment.TopStart).padding(4.dp)) {
                IconButton(
                    onClick = if (minimized) expand else minimize,
                    modifier = Modifier.clip(CircleShape).background(DarkSurfaceVariant)
                ) {
                    Icon(
                        if (minimized) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = if (minimized) "Развернуть" else "Свернуть",
                        tint = TextPrimary
                    )
                }
                IconButton(
                    onClick = leave,
                    modifier = Modifier.padding(start = 8.dp).clip(CircleShape).background(DangerRed)
                ) {
                    Icon(Icons.Filled.CallEnd, contentDescription = "Покинуть конференцию", tint = TextPrimary)
                }
            }
        }
    }
}

@Composable
private fun ConferenceWebView(url: String, modifier: Modifier) {
    val webView = remember { mutableStateOf<WebView?>(null) }
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // The meeting plays remote audio and video without a tap inside the page.
                settings.mediaPlaybackRequiresUserGesture = false
                // Grants the page's microphone and camera requests, as the call pages do.
                webChromeClient = CallWebChromeClient()
                loadUrl(url)
                webView.value = this
            }
        },
        modifier = modifier,
    )
    // Leaving tears the page down, which ends the meeting's media.
    DisposableEffect(Unit) {
        onDispose { webView.value?.destroy() }
    }
}
