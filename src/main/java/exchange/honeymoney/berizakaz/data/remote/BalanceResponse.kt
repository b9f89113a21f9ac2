package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

/**
 * Account balance; every field defaults to 0.0 when absent from the response.
 */
@JsonClass(generateAdapter = true)
data class BalanceResponse(
    val balance: Double = 0.0,
    val pendingWithdrawals: Double = 0.0,
    val available: Double = 0.0
)
