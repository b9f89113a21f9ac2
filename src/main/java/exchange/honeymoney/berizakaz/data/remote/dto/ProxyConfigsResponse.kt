/*
 * Response body holding a list of proxy configurations, empty when absent.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyConfigsResponse(
    val configs: List<ProxyConfigDto> = emptyList(),
)
