/*
 * Carries the optional event_id returned after sending an event.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendEventResponse(
    val event_id: String? = null
)
