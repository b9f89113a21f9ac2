/*
 * Immutable auth screen state; a new instance starts out checking the session.
 */
package exchange.honeymoney.berizakaz.ui.auth

data class AuthUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val isLoggedIn: Boolean = false,
    val isCheckingSession: Boolean = true,
)
