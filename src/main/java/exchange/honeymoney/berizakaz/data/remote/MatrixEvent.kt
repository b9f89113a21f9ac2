package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

/**
 * content and unsigned keep raw JSON, with numbers inside them read as Double.
 */
@JsonClass(generateAdapter = true)
data class MatrixEvent(
    val type: String? = null,
    val content: Map<String, Any?>? = null,
    val sender: String? = null,
    val event_id: String? = null,
    val origin_server_ts: Long? = null,
    val state_key: String? = null,
    val unsigned: Map<String, Any?>? = null,
    // A redaction's target: top-level in room versions before 11, where content has no "redacts".
    val redacts: String? = null
)
