/*
 * Holds one required user object read from a JSON response.
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetMeResponse(
    val user: UserDto
)
