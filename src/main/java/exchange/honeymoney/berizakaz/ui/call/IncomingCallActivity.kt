/*
 * Shows the screen for a ringing call, or skips the UI and accepts at once when auto_accept is
 * set. onCreate builds a PendingCall from the launching intent. Both decline and accept first
 * cancel the call notification by its id and then finish the activity. Accepting restarts
 * MainActivity with the call in the extras call_room_name, call_caller_name and call_is_video,
 * which differ from the keys this activity reads. IncomingCallContent only draws the caller and
 * the two buttons and reports taps through its callbacks.
 */
package exchange.honeymoney.berizakaz.ui.call

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.MainActivity
import exchange.honeymoney.berizakaz.PendingCall
import exchange.honeymoney.berizakaz.service.MessioFirebaseService
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.BeriZakazTheme
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * The ringing 1:1 call shown over the lock screen by the call notification (extras caller_name,
 * room_name, is_video, auto_accept). Declining ends the ringing; accepting hands the call to
 * MainActivity as a PendingCall.
 */
class IncomingCallActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setShowWhenLocked and setTurnScreenOn let the window appear above the keyguard and wake
        // the display. They are set before any content, so the first frame already shows that way.
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        // A missing room_name or caller_name becomes an empty string rather than null, so a
        // malformed intent still builds a PendingCall and shows a blank caller line.
        val call = PendingCall(
            roomName = intent.getStringExtra("room_name") ?: "",
            callerName = intent.getStringExtra("caller_name") ?: "",
            isVideo = intent.getBooleanExtra("is_video", false)
        )
        // With auto_accept, setContent is never called: accept starts MainActivity and finishes,
        // so nothing of this screen is drawn.
        if (intent.getBooleanExtra("auto_accept", false)) {
            accept(call)
            return
        }
        setContent {
            BeriZakazTheme {
                IncomingCallContent(call, onAccept = { accept(call) }, onDecline = { decline() })
            }
        }
    }

    private fun stopRinging() {
        // Cancelling the notification by CALL_NOTIFICATION_ID is how both paths end the ringing.
        // The ?. skips the cancel if getSystemService returns null.
        getSystemService(NotificationManager::class.java)?.cancel(MessioFirebaseService.CALL_NOTIFICATION_ID)
    }

    private fun decline() {
        // Decline sends nothing itself; it only cancels the notification and closes this screen.
        stopRinging()
        finish()
    }

    private fun accept(call: PendingCall) {
        stopRinging()
        // NEW_TASK lets MainActivity start from this activity. CLEAR_TOP removes any activities
        // above an existing MainActivity in its task, so the call is not stacked under leftovers.
        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("call_room_name", call.roomName)
            putExtra("call_caller_name", call.callerName)
            putExtra("call_is_video", call.isVideo)
        })
        // finish comes after startActivity, so the lock-screen window closes only once the
        // hand-off has been issued.
        finish()
    }
}

@Composable
private fun IncomingCallContent(call: PendingCall, onAccept: () -> Unit, onDecline: () -> Unit) {
    Box(Modifier.fillMaxSize().background(DarkBackground), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // An empty callerName from a missing extra leaves this line blank.
            Text(call.callerName, color = TextPrimary, fontSize = 26.sp)
            Spacer(Modifier.height(8.dp))
            Text(if (call.isVideo) "Входящий видеозвонок" else "Входящий звонок", color = TextSecondary, fontSize = 16.sp)
            Spacer(Modifier.height(48.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(64.dp)) {
                // Decline and accept are 72 dp circles spaced 64 dp apart, with decline (red) on
                // the left and accept (green) on the right.
                IconButton(onClick = onDecline, modifier = Modifier.size(72.dp).clip(CircleShape).background(DangerRed)) {
                    // declineIcon is stored as a composable lambda instance and is cast to a plain
                    // composable function type before it is invoked; the annotation silences the
                    // unchecked-cast warning.
                    @Suppress("UNCHECKED_CAST")
                    (IncomingCallIcons.declineIcon as @Composable () -> Unit)()
                }
                IconButton(onClick = onAccept, modifier = Modifier.size(72.dp).clip(CircleShape).background(AccentGreen)) {
                    Icon(Icons.Default.Call, contentDescription = "Принять", modifier = Modifier.size(32.dp), tint = TextPrimary)
                }
            }
        }
    }
}
