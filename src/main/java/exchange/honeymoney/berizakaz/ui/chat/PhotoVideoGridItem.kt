/*
 * Renders one square cell of a photo and video grid. The cell shows the item's image, loaded by
 * Coil and cropped to fill, and draws a centred play badge over video items. Tapping the cell
 * passes the item to onItemClick.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

@Composable
internal fun LazyGridItemScope.PhotoVideoGridItem(
    index: Int,
    items: List<MediaItem>,
    onItemClick: (MediaItem) -> Unit,
) {
    // The item is looked up by position, so index must lie within items or this throws
    // IndexOutOfBoundsException.
    val item = items[index]
    // aspectRatio(1f) keeps each cell square at whatever width its grid column gives it. clip
    // comes before clickable, so the ripple stays inside the rounded corners.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(2.dp))
            .clickable { onItemClick(item) }
    ) {
        // The image crossfades in once it loads and is cropped to fill the square. The item's name
        // serves as its accessibility description.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(item.url)
                .crossfade(true)
                .build(),
            contentDescription = item.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Only the exact string "video" gets the badge; any other type shows the image alone.
        if (item.type == "video") {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(36.dp)
                    .background(DarkBackground.copy(alpha = 0.6f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = TextPrimary,
                )
            }
        }
    }
}
