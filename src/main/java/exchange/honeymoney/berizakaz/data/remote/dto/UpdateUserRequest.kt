/*
 * User-update payload: name and phone, each optional and null by default.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateUserRequest(
    val name: String? = null,
    val phone: String? = null,
)
