/*
 * Holds a group call token fetch, which starts out loading with empty strings.
 */
package exchange.honeymoney.berizakaz.ui.call

data class GroupCallState(
    val token: String = "",
    val livekitUrl: String = "",
    val isLoading: Boolean = true,
    val error: String? = null,
)
