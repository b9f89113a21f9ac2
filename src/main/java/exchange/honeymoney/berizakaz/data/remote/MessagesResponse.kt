/*
 * Three optional fields, chunk, start and end, each defaulting to null so that any of them may be
 * absent from the JSON.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessagesResponse(
    val chunk: List<MatrixEvent>? = null,
    val start: String? = null,
    val end: String? = null
)
