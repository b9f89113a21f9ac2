/*
 * Sign-in payload carrying an identifier and a password, both required.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SignInRequest(
    val identifier: String,
    val password: String,
)
