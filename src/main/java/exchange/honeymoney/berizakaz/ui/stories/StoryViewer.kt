/*
 * Shows one story full screen in a dialog, picked by the group and story indices the caller
 * passes. Navigation, deletion and closing only call the caller's lambdas, and the caller changes
 * the indices to move. A viewed report goes out through a keyed effect whenever the shown story
 * changes. A tap layer holding the image and caption sits under a header with progress segments,
 * the author's name and the buttons.
 */
package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.request.ImageRequest
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Full-screen viewer for story storyIndex of group groupIndex. A tap on the left third goes back,
 * anywhere else forward; back press and the close button call onClose. The delete button is shown
 * only on the user's own stories. Each story is reported once through onViewed when it appears.
 */
@Composable
fun StoryViewer(
    groups: List<StoryGroup>,
    groupIndex: Int,
    storyIndex: Int,
    onNext: () -> Unit,
    onPrev: () -> Unit,
    onClose: () -> Unit,
    onDelete: (String) -> Unit,
    onViewed: (String) -> Unit
) {
    // The indices come from the view model state; a group or story that is no longer in the list
    // (for example right after a reload) draws nothing.
    val group = groups.getOrNull(groupIndex) ?: return
    // Returning before any dialog is built means a stale index shows nothing, and no viewed report
    // is sent.
    val story = group.stories.getOrNull(storyIndex) ?: return

    // The key is story.id, so recompositions do not repeat the report. Moving to another story,
    // including back to an earlier one, starts the effect again with the new id.
    LaunchedEffect(story.id) {
        onViewed(story.id)
    }

    // Turning off the platform default width lets the dialog fill the screen. Back press reaches
    // onClose through onDismissRequest.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            // Keying on both lambdas restarts the tap detector when the caller passes new ones, so
            // taps never call outdated callbacks.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(onPrev, onNext) { detectStoryViewerTaps(onPrev, onNext) }
            ) {
                // Relative media paths are resolved against the API host
                val imageUrl = if (story.mediaUrl.startsWith("http")) story.mediaUrl
                               else "${BuildConfig.COURIER_API_URL}${story.mediaUrl}"
                // The "http" prefix check also matches https urls. Fit keeps the whole image
                // visible and letterboxes it on the black background.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = story.text,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                // The local copy lets the compiler treat text as non-null after the blank check
                // below.
                val text = story.text
                // A null or blank caption draws no bottom bar at all.
                if (!text.isNullOrBlank()) {
                    Text(
                        text = text,
                        color = TextPrimary,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.5f))
                            .padding(horizontal = 16.dp, vertical = 20.dp)
                    )
                }
            }

            // Declared after the tap layer, this header is drawn over the image, so its buttons
            // receive their own taps.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 8.dp, vertical = 12.dp)
            ) {
                // One segment per story in the group; the current one and those before it are lit.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // weight(1f) splits the width evenly among segments. With four stories and
                    // storyIndex 1, the first two are full white and the last two are at 30%
                    // alpha.
                    group.stories.forEachIndexed { index, _ ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(3.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(
                                    if (index <= storyIndex) TextPrimary else TextPrimary.copy(alpha = 0.3f)
                                )
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The name's weight(1f) takes the free width and pushes the buttons to the right
                // end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = group.userName,
                        color = TextPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp)
                    )
                    // The delete button appears only on the user's own stories and passes the
                    // current story's id to onDelete.
                    if (story.isMine) {
                        IconButton(onClick = { onDelete(story.id) }, content = deleteIconContent)
                    }
                    // The close button sits at the far right on every story.
                    IconButton(onClick = onClose, content = closeIconContent)
                }
            }
        }
    }
}
