/*
 * Holds an incoming call's room, caller and video flag, with a timestamp that defaults to the
 * creation time in epoch milliseconds.
 */
package exchange.honeymoney.berizakaz.data.remote

data class IncomingCall(
    val roomName: String,
    val callerName: String,
    val isVideo: Boolean,
    val timestamp: Long = System.currentTimeMillis(),
)
