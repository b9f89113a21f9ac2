/*
 * Describes one proxy entry. Each field has a default used when its key is absent, so a missing
 * port decodes as 0 and a missing type as http.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyConfigDto(
    val id: String = "",
    val name: String = "",
    val type: String = "http",
    val host: String = "",
    val port: Int = 0,
    val username: String? = null,
    val password: String? = null,
    val wgConfig: String? = null,
    val isActive: Boolean = true,
    val assignedTo: String? = null,
    val createdBy: String = ""
)
