/*
 * Shows the chat's attachment menu as a column of items. Each item first hides the menu through
 * showAttachMenu, then either opens a system picker through one of the given launchers or sets
 * showPollDialog or showGifPicker to true. The camera item also stores the target Uri in cameraUri
 * before launching, so the code that handles the camera result can find the photo. All state lives
 * in the MutableState objects passed in.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Gif
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Poll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AttachMenuSheetContent(
    private val context: android.content.Context,
    private val cameraLauncher: androidx.activity.compose.ManagedActivityResultLauncher<android.net.Uri, Boolean>,
    private val galleryLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val fileLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, android.net.Uri?>,
    private val videoCircleLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val cameraUri: MutableState<android.net.Uri?>,
    private val showAttachMenu: MutableState<Boolean>,
    private val showPollDialog: MutableState<Boolean>,
    private val showGifPicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        Column(
            modifier = Modifier
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Keyed on context and cameraLauncher, so the handler is rebuilt if either changes.
            // The other items key only on the launcher they call, and the poll and GIF handlers
            // are remembered once.
            AttachMenuItem(icon = Icons.Default.CameraAlt, label = "\u041a\u0430\u043c\u0435\u0440\u0430", onClick = androidx.compose.runtime.remember(
                context,
                cameraLauncher
            ) {
                {
                    showAttachMenu.value = false
                    // The camera writes the photo into a cache file exposed through the app's FileProvider
                    val file = java.io.File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
                    // The millisecond timestamp gives each shot a new file name. The authority is
                    // the package name plus .fileprovider, which must match the FileProvider
                    // declared for the app.
                    cameraUri.value = androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    // The camera launcher reports only a Boolean, not where the image went, so the
                    // Uri is saved first; the !! reads back the value set on the line above.
                    cameraLauncher.launch(cameraUri.value!!)
                }
            })
            AttachMenuItem(icon = Icons.Default.Photo, label = "\u0413\u0430\u043b\u0435\u0440\u0435\u044f", onClick = androidx.compose.runtime.remember(galleryLauncher) {
                {
                    showAttachMenu.value = false
                    galleryLauncher.launch("image/*")
                }
            })
            AttachMenuItem(icon = Icons.Default.InsertDriveFile, label = "\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442", onClick = androidx.compose.runtime.remember(fileLauncher) {
                {
                    showAttachMenu.value = false
                    fileLauncher.launch(arrayOf("*/*"))
                }
            })
            AttachMenuItem(icon = Icons.Default.AudioFile, label = "\u0410\u0443\u0434\u0438\u043e", onClick = androidx.compose.runtime.remember(fileLauncher) {
                {
                    showAttachMenu.value = false
                    fileLauncher.launch(arrayOf("audio/*"))
                }
            })
            AttachMenuItem(icon = Icons.Default.Circle, label = "\u041a\u0440\u0443\u0436\u043e\u0447\u0435\u043a (\u0432\u0438\u0434\u0435\u043e)", onClick = androidx.compose.runtime.remember(videoCircleLauncher) {
                {
                    showAttachMenu.value = false
                    videoCircleLauncher.launch("video/*")
                }
            })
            AttachMenuItem(icon = Icons.Default.Poll, label = "\u041e\u043f\u0440\u043e\u0441", onClick = remember {
                {
                    showAttachMenu.value = false
                    showPollDialog.value = true
                }
            })
            AttachMenuItem(icon = Icons.Default.Gif, label = "GIF", onClick = remember {
                {
                    showAttachMenu.value = false
                    showGifPicker.value = true
                }
            })
        }
    }
}
