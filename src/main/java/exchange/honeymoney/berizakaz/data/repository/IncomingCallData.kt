/*
 * Carries the room name, the caller name and whether an incoming call is video.
 */
package exchange.honeymoney.berizakaz.data.repository

data class IncomingCallData(
    val roomName: String,
    val callerName: String,
    val isVideo: Boolean
)
