/*
 * Immutable snapshot of the sessions screen; isLoading starts true, so the screen shows loading
 * until the first fetch ends.
 */
package exchange.honeymoney.berizakaz.ui.settings

import exchange.honeymoney.berizakaz.data.remote.MatrixDevice

data class SessionsState(
    val currentDeviceId: String? = null,
    val devices: List<MatrixDevice> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
