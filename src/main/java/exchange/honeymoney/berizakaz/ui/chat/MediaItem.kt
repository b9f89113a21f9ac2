package exchange.honeymoney.berizakaz.ui.chat

// Media gallery
data class MediaItem(
    val id: String,
    val url: String,
    val type: String,          // "photo" | "video" | "file" | "link"
    val name: String = "",
    val size: Long = 0,
    val timestamp: Long = 0,
    val mimeType: String = "",
)
