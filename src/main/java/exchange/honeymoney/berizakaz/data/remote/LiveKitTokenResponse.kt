/*
 * Holds a required token and an optional URL that defaults to null.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveKitTokenResponse(
    val token: String,
    val livekitUrl: String? = null
)
