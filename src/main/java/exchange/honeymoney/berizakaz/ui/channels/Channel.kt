/*
 * Immutable channel record: only id and name are required, and the rest default to empty, zero or
 * false.
 */
package exchange.honeymoney.berizakaz.ui.channels

data class Channel(
    val id: String,
    val name: String,
    val description: String = "",
    val subscriberCount: Int = 0,
    val lastPost: String = "",
    val creatorId: String = "",
    val isSubscribed: Boolean = false
)
