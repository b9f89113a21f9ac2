/*
 * Immutable post record: only id and text are required, and timestamp defaults to zero.
 */
package exchange.honeymoney.berizakaz.ui.channels

data class ChannelPost(
    val id: String,
    val text: String,
    val authorName: String = "",
    val timestamp: Long = 0
)
