/*
 * Pairs a required room name with a participant name that defaults to null.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveKitTokenRequest(
    val roomName: String,
    val participantName: String? = null
)
