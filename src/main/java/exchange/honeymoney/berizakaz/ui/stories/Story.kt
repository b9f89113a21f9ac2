/*
 * Immutable record of one story: poster, media address, optional text, zero-default times, and
 * seen and own flags.
 */
package exchange.honeymoney.berizakaz.ui.stories

data class Story(
    val id: String,
    val userId: String,
    val userName: String,
    val mediaUrl: String,
    val text: String? = null,
    val timestamp: Long = 0L,
    val expiresAt: Long = 0L,
    val isSeen: Boolean = false,
    val isMine: Boolean = false
)
