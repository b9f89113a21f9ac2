/*
 * Moshi-serializable holder for an optional list of MatrixDevice entries, which is null when
 * absent.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DevicesResponse(val devices: List<MatrixDevice>? = null)
