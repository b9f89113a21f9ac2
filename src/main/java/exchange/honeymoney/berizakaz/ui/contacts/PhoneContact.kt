/*
 * Pairs a phone contact's name and number with the matching app user, if any.
 */
package exchange.honeymoney.berizakaz.ui.contacts

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto

data class PhoneContact(
    val name: String,
    val phone: String,
    val matchedUser: UserDto? = null,
)
