/*
 * Turns Firebase Cloud Messaging pushes into Android notifications and uploads refreshed tokens to
 * the server. onCreate registers both channels first, because every notification built later names
 * one of them. onMessageReceived reads the data map, picks a branch from its "type" key and passes
 * the extracted strings to one of three builders, each of which posts through NotificationManager.
 * The call branches route taps to IncomingCallActivity or MainActivity through PendingIntents with
 * fixed request codes. onNewToken uploads the token on a background coroutine, and only when a
 * session exists.
 */
package exchange.honeymoney.berizakaz.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import exchange.honeymoney.berizakaz.MainActivity
import exchange.honeymoney.berizakaz.R
import exchange.honeymoney.berizakaz.di.AppModule
import exchange.honeymoney.berizakaz.ui.call.IncomingCallActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Firebase Cloud Messaging service for Messio.
 * Receives push notifications for new messages and incoming calls.
 *
 * For calls: shows a heads-up notification with full-screen intent so the call
 * rings even when the app is closed or the screen is off.
 */
class MessioFirebaseService : FirebaseMessagingService() {

    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
    }

    /**
     * Called when FCM token is refreshed.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "FCM token refreshed")
        // The upload is asynchronous, so this returns before the server has the token.
        sendTokenToServer(token)
    }

    /**
     * Called when a push notification is received.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "Message received: ${message.data}")

        val data = message.data
        // Data fields win over the notification block: a data title "A" with a notification title
        // "B" shows "A". With neither, "Messio" is used, and the body falls back to an empty
        // string.
        val title = data["title"] ?: message.notification?.title ?: "Messio"
        val body = data["body"] ?: message.notification?.body ?: ""
        val roomId = data["roomId"]
        // Any type other than "call" or "group_call", including a missing one, is handled as a
        // chat message.
        val type = data["type"] ?: "message"
        val roomName = data["roomName"]

        if (type == "call") {
            // Incoming call — show full-screen notification with ring
            val callerName = data["callerName"] ?: title
            // A missing callId becomes an empty string, which is still handed to
            // IncomingCallActivity as its room name.
            val callId = data["callId"] ?: ""
            // Only the exact string "true" marks a video call, so "1" or "TRUE" yield a voice
            // call.
            showCallNotification(callerName, body, callId, data["isVideo"] == "true")
        } else if (type == "group_call") {
            // Incoming group call — show notification with join option
            val callerName = data["callerName"] ?: title
            // Missing room values become empty strings rather than suppressing the notification.
            val groupRoomName = roomName ?: ""
            val matrixRoomId = data["matrixRoomId"] ?: ""
            showGroupCallNotification(callerName, groupRoomName, matrixRoomId)
        } else {
            showMessageNotification(title, body, roomId)
        }
    }

    /**
     * Show a chat message notification.
     */
    private fun showMessageNotification(title: String, body: String, roomId: String?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Without a roomId the extra is left out, so MainActivity is opened with no room
            // extra.
            if (roomId != null) {
                putExtra("roomId", roomId)
            }
        }

        // One request code per room, and FLAG_UPDATE_CURRENT refreshes the extras, so each
        // notification opens its own room.
        val pendingIntent = PendingIntent.getActivity(
            this, roomId?.hashCode() ?: 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_MESSAGES)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reusing the room hash replaces the previous notification from the same room, so each
        // room shows only its latest message. Without a room, the current time in milliseconds is
        // truncated to its low 32 bits. That gives a fresh id, possibly negative, so such
        // notifications do not replace each other.
        val notificationId = roomId?.hashCode() ?: System.currentTimeMillis().toInt()
        manager.notify(notificationId, notification)
    }

    /**
     * Show an incoming call notification with full-screen intent.
     * On locked screen, opens IncomingCallActivity fullscreen.
     * When in background, shows heads-up notification with accept/decline actions.
     */
    private fun showCallNotification(
        callerName: String,
        body: String,
        callId: String,
        isVideo: Boolean
    ) {
        // Full-screen intent — opens IncomingCallActivity over lock screen
        val fullScreenIntent = Intent(this, IncomingCallActivity::class.java).apply {
            // NO_USER_ACTION marks the launch as not user-initiated, so the activity being covered
            // does not receive onUserLeaveHint.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NO_USER_ACTION
            putExtra("caller_name", callerName)
            // The call id travels under the room_name key, the same key the accept intent below
            // uses.
            putExtra("room_name", callId)
            putExtra("is_video", isVideo)
        }
        // Fixed request codes 2 and 4 keep the full-screen and accept PendingIntents distinct,
        // even though both target IncomingCallActivity. FLAG_UPDATE_CURRENT overwrites their
        // extras, so a second call carries the newest caller.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            this, 2, fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Decline action
        val declineIntent = Intent("com.messio.DECLINE_CALL").apply {
            // Restricting the broadcast to this package means only receivers inside the app get
            // the decline action.
            setPackage(packageName)
        }
        val declinePi = PendingIntent.getBroadcast(
            this, 3, declineIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Accept action — opens activity in accept mode
        val acceptIntent = Intent(this, IncomingCallActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("caller_name", callerName)
            putExtra("room_name", callId)
            putExtra("is_video", isVideo)
            // This is the only extra that differs from the full-screen intent.
            putExtra("auto_accept", true)
        }
        val acceptPi = PendingIntent.getActivity(
            this, 4, acceptIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

        // On Android 8 and later the channel's importance, sound and vibration apply instead of
        // setPriority, setSound and setVibrate. The builder values matter only on older versions.
        val notification = NotificationCompat.Builder(this, CHANNEL_CALLS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(callerName)
            .setContentText(if (isVideo) "Входящий видеозвонок" else "Входящий звонок")
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(fullScreenPendingIntent)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(ringtoneUri, AudioManager.STREAM_RING)
            .setVibrate(longArrayOf(0, 1000, 1000, 1000, 1000))
            .setOngoing(true)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Отклонить", declinePi)
            .addAction(android.R.drawable.ic_menu_call, "Принять", acceptPi)
            .build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Every one-to-one call uses the same id, so a new call replaces any call notification
        // still showing.
        manager.notify(CALL_NOTIFICATION_ID, notification)
    }

    /**
     * Show a group call notification that opens MainActivity with the group call extras.
     */
    private fun showGroupCallNotification(callerName: String, roomName: String, matrixRoomId: String) {
        // Fullscreen intent to open MainActivity with the group call
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("group_call_room", roomName)
            putExtra("group_call_matrix_id", matrixRoomId)
            putExtra("group_call_name", callerName)
        }

        // Request code 5 with FLAG_UPDATE_CURRENT means a later group call overwrites the extras
        // of this PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this, 5, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

        val notification = NotificationCompat.Builder(this, CHANNEL_CALLS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Групповой звонок")
            .setContentText("$callerName начал групповой звонок")
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(ringtoneUri, AudioManager.STREAM_RING)
            .setVibrate(longArrayOf(0, 1000, 1000, 1000))
            .setOngoing(false)
            .build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This fixed id is separate from CALL_NOTIFICATION_ID. A group call therefore replaces an
        // earlier group call notification but sits alongside a one-to-one call notification.
        manager.notify(10000, notification)
    }

    /**
     * Runs on every service creation. Once a channel id exists, creating it again keeps the
     * importance, sound and vibration it was first created with, so edits to those values here
     * only apply under a new channel id or after the channel is deleted.
     */
    private fun createNotificationChannels() {
        val messageChannel = NotificationChannel(
            CHANNEL_MESSAGES,
            "Сообщения",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Уведомления о новых сообщениях"
            enableVibration(true)
        }

        val callRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val callChannel = NotificationChannel(
            CHANNEL_CALLS,
            "Звонки",
            NotificationManager.IMPORTANCE_MAX
        ).apply {
            description = "Уведомления о входящих звонках"
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 1000, 1000, 1000, 1000)
            setSound(callRingtoneUri, AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            // Asks for call alerts to sound through Do Not Disturb.
            setBypassDnd(true)
        }

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(messageChannel)
        manager.createNotificationChannel(callChannel)
    }

    /**
     * Uploads the refreshed FCM token for the signed-in user. This service is not a Hilt entry
     * point, so the courier client is built from AppModule directly.
     */
    private fun sendTokenToServer(token: String) {
        val sessionStore = AppModule.provideSessionStore(applicationContext)
        CoroutineScope(Dispatchers.IO).launch {
            // The login check runs on the IO thread inside the coroutine. With no signed-in user
            // the token is dropped, and it is not retried here.
            if (!sessionStore.isLoggedIn()) return@launch
            try {
                // The Moshi, Retrofit and API client are obtained through AppModule's provider
                // functions on every upload.
                val api = AppModule.provideCourierApiService(AppModule.provideRetrofit(AppModule.provideMoshi(), sessionStore))
                api.saveFcmToken(mapOf("token" to token))
            } catch (e: Exception) {
                // Failures are only logged, and the scope is not tied to the service, so nothing
                // awaits or retries the upload.
                Log.w(TAG, "FCM token upload failed: ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "MessioFCM"
        const val CHANNEL_MESSAGES = "messio_messages"
        const val CHANNEL_CALLS = "messio_calls"
        /**
         * The shared id for every one-to-one call notification; unlike TAG it is public.
         */
        const val CALL_NOTIFICATION_ID = 9999
    }
}
