/*
 * Pairs a GIF's full URL with a separate preview URL.
 */
package exchange.honeymoney.berizakaz.ui.chat

data class GifItem(
    val url: String,
    val previewUrl: String
)
