/*
 * Two optional counts, notification and highlight, each defaulting to null when absent.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnreadNotifications(
    val notification_count: Int? = null,
    val highlight_count: Int? = null
)
