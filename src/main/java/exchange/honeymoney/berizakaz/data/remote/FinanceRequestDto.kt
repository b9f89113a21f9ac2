/*
 * Carries one finance request for a user: its type, amount, optional receipt, confirmation and
 * review details. Every property has a default, so a missing JSON key takes that default, such as
 * "pending" for status.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

@JsonClass(generateAdapter = true)
data class FinanceRequestDto(
    val id: String = "",
    val userId: String = "",
    val type: String = "",
    val amount: Double = 0.0,
    val description: String? = null,
    val receiptUrl: String? = null,
    val status: String = "pending",
    val confirmedBy: String? = null,
    val confirmedAt: String? = null,
    val reviewedBy: String? = null,
    val reviewComment: String? = null,
    val reviewedAt: String? = null,
    val createdAt: String? = null,
    val user: UserDto? = null
)
