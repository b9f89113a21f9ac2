/*
 * Holds one snapshot of the finance screen: the balance, the transactions, three separate request
 * lists, and an optional summary and role, along with loading and error flags.
 */
package exchange.honeymoney.berizakaz.ui.finance

import exchange.honeymoney.berizakaz.data.remote.BalanceResponse
import exchange.honeymoney.berizakaz.data.remote.FinanceRequestDto
import exchange.honeymoney.berizakaz.data.remote.FinanceSummaryResponse
import exchange.honeymoney.berizakaz.data.remote.TransactionDto

/**
 * isLoading starts true, so the first render shows loading before any data arrives; summary,
 * myRole and error stay null until something sets them.
 */
data class FinanceUiState(
    val balance: BalanceResponse = BalanceResponse(),
    val transactions: List<TransactionDto> = emptyList(),
    val myRequests: List<FinanceRequestDto> = emptyList(),
    val pendingRequests: List<FinanceRequestDto> = emptyList(),
    val confirmedRequests: List<FinanceRequestDto> = emptyList(),
    val summary: FinanceSummaryResponse? = null,
    val myRole: String? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
)
