/*
 * Transaction record mapped by Moshi; any field missing from the JSON takes its declared default,
 * so a missing status reads as completed and a missing amount as zero.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TransactionDto(
    val id:          String  = "",
    val userId:      String  = "",
    val type:        String  = "",
    val amount:      Double  = 0.0,
    val description: String? = null,
    val orderId:     String? = null,
    val status:      String  = "completed",
    val createdBy:   String? = null,
    val createdAt:   String? = null,
)
