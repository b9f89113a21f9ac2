/*
 * Holds the account settings state: the loaded user, the editable profile text, the saving, upload
 * and success flags, and an optional error.
 */
package exchange.honeymoney.berizakaz.ui.settings

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

data class AccountState(
    val user: UserDto? = null,
    val displayName: String = "",
    val bio: String = "",
    val phone: String = "",
    val isSaving: Boolean = false,
    val isUploading: Boolean = false,
    val saveSuccess: Boolean = false,
    val error: String? = null
)
