package exchange.honeymoney.berizakaz.data.repository

/**
 * One user's m.read receipt on an event; timestamp is the receipt's "ts" in milliseconds, 0 when
 * the server omits it.
 */
data class ReadReceipt(
    val userId: String,
    val displayName: String,
    val timestamp: Long
)
