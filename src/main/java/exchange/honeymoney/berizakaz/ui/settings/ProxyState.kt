package exchange.honeymoney.berizakaz.ui.settings

import exchange.honeymoney.berizakaz.data.remote.dto.ProxyConfigDto
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

/**
 * isLoading starts true because the view model calls load() as soon as it is created.
 */
data class ProxyState(
    val configs: List<ProxyConfigDto> = emptyList(),
    val myRole: String? = null,
    /** Только для admin — список всех пользователей для разнесения `assignedTo`. */
    val allUsers: List<UserDto> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
