/*
 * Records whether a user is online and, optionally, when last seen.
 */
package exchange.honeymoney.berizakaz.data.remote

data class UserPresence(
    val userId: String,
    val isOnline: Boolean,
    val lastSeenAt: String? = null
)
