package exchange.honeymoney.berizakaz.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The "Отклонить" action of the ringing call notification (broadcast com.messio.DECLINE_CALL):
 * declines as IncomingCallActivity's decline button does, by ending the ringing.
 */
class DeclineCallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.getSystemService(NotificationManager::class.java)?.cancel(MessioFirebaseService.CALL_NOTIFICATION_ID)
    }
}
