/*
 * Sign-in reply pairing a token string with a UserDto object.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SignInResponse(
    val token: String,
    val user: UserDto,
)
