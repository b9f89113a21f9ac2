/*
 * Holds a chat's media sorted into photos, files and links, plus a loading flag.
 */
package exchange.honeymoney.berizakaz.ui.chat

data class MediaGalleryState(
    val photos: List<MediaItem> = emptyList(),
    val files: List<MediaItem> = emptyList(),
    val links: List<MediaItem> = emptyList(),
    val isLoading: Boolean = false
)
