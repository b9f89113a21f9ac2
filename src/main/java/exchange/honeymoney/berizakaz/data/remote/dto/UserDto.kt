/*
 * Shape of a user read from JSON: id and name are required, and every other field is nullable and
 * null when absent. SignInResponse nests one under "user".
 */
package exchange.honeymoney.berizakaz.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserDto(
    val id: String,
    val name: String,
    val login: String? = null,
    val email: String? = null,
    val role: String? = null,
    val phone: String? = null,
    val bio: String? = null,
    val avatarUrl: String? = null,
    val isOnline: Boolean? = null,
    val isBlocked: Boolean? = null,
    val verificationStatus: String? = null,
    val lastSeenAt: String? = null,
    val createdAt: String? = null,
)
