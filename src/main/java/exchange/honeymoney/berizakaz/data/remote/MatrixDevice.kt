/*
 * Describes one device record read from JSON, where every field may be absent and defaults to
 * null.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatrixDevice(
    val device_id: String? = null,
    val display_name: String? = null,
    val last_seen_ip: String? = null,
    val last_seen_ts: Long? = null
)
