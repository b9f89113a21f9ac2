/*
 * Value holder pairing a room name and caller name with a flag for video.
 */
package exchange.honeymoney.berizakaz

data class PendingCall(val roomName: String, val callerName: String, val isVideo: Boolean)
