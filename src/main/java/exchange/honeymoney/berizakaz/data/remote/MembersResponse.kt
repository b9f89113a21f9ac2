/*
 * A list of MatrixEvent under "chunk" that defaults to null, so the key may be absent.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MembersResponse(val chunk: List<MatrixEvent>? = null)
