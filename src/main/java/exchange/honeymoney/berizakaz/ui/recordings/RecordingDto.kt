/*
 * Describes one recording entry parsed from JSON, where each absent field takes its default.
 */
package exchange.honeymoney.berizakaz.ui.recordings

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordingDto(
    val filename: String = "",
    val size: Long = 0L,
    val createdAt: String = "",
    val url: String = ""
)
