/*
 * Totals of income, expenses and withdrawals, plus a count of pending requests, each defaulting to
 * zero.
 */
package exchange.honeymoney.berizakaz.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FinanceSummaryResponse(
    val totalIncome: Double = 0.0,
    val totalExpenses: Double = 0.0,
    val totalWithdrawals: Double = 0.0,
    val pendingRequests: Int = 0
)
