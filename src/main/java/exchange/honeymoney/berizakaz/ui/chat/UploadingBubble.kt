/*
 * Renders an outgoing upload as a right-aligned bubble at most 300 dp wide. Progress is read
 * straight from the UploadingFile byte counts on each recomposition. The component holds no state
 * of its own, so the caller must pass a fresh UploadingFile as bytes arrive. Cancelling is handed
 * to onCancel through the button layered over the progress ring.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.BubbleOut
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * A file still being uploaded, on my side of the chat: progress ring with a cancel button inside,
 * the file name and how much of it has gone.
 */
@Composable
internal fun UploadingBubble(file: UploadingFile, onCancel: () -> Unit) {
    // Arrangement.End on a full-width row pushes the bubble to the right edge, the side used for
    // the user's own messages.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Surface(
            modifier = Modifier.widthIn(max = 300.dp),
            shape = RoundedCornerShape(14.dp),
            color = BubbleOut
        ) {
            Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The Box centres the 40 dp close button on top of the 40 dp ring, so the ring
                // frames the button.
                Box(contentAlignment = Alignment.Center) {
                    // Guards against a zero total. For example, 524288 of 2097152 bytes gives
                    // 0.25, while a total of 0 shows an empty ring instead of dividing by zero.
                    val fraction = if (file.totalBytes > 0L) file.uploadedBytes.toFloat() / file.totalBytes else 0f
                    CircularProgressIndicator(
                        progress = { fraction },
                        modifier = Modifier.size(40.dp),
                        color = AccentBlue
                    )
                    IconButton(onClick = onCancel, modifier = Modifier.size(40.dp)) {
                        Icon(Icons.Default.Close, contentDescription = "Отменить загрузку", modifier = Modifier.size(18.dp), tint = TextPrimary)
                    }
                }
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(
                        text = file.fileName,
                        color = TextPrimary,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Both counts are formatted with formatFileSize and joined by the Russian word
                    // for "of".
                    Text(
                        text = "${formatFileSize(file.uploadedBytes)} из ${formatFileSize(file.totalBytes)}",
                        color = TextSecondary,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}
