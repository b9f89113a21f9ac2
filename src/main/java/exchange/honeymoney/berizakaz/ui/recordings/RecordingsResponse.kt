/*
 * Wraps the recordings list, which is empty when the JSON omits it.
 */
package exchange.honeymoney.berizakaz.ui.recordings

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordingsResponse(
    val recordings: List<RecordingDto> = emptyList()
)
