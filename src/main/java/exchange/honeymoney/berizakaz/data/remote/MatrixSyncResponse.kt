/*
 * Models a sync reply as an optional next_batch string and optional rooms data.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatrixSyncResponse(
    val next_batch: String? = null,
    val rooms: SyncRooms? = null
)
