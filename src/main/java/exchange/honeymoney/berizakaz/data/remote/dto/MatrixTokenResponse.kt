/*
 * Holds an access token, user id and device id, all required strings.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatrixTokenResponse(
    val access_token: String,
    val user_id: String,
    val device_id: String
)
