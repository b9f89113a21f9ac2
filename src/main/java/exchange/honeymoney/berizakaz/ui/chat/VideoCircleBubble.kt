/*
 * Plays a circular video message inside a 200 dp clipped Box, using a TextureView for output and a
 * MediaPlayer built on the first tap. The player and the output Surface can arrive in either
 * order, so each side attaches the other when it appears. The texture listener hands a new Surface
 * to an existing player, and a newly built player takes the remembered Surface. A transparent
 * overlay handles taps and shows the play icon while not playing. All state is keyed by url, so a
 * new url starts from scratch and the old player is released.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.Surface
import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import kotlinx.coroutines.launch

/**
 * A round video message. It draws on a TextureView, which (unlike a SurfaceView) is clipped to the
 * circle. A tap plays or pauses it; the player is made on the first tap and released when the
 * bubble leaves the screen.
 */
@Composable
internal fun VideoCircleBubble(url: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the current output Surface so that a player created after the texture is ready can
    // still attach to it; it is null while no texture exists.
    val surface = remember(url) { mutableStateOf<Surface?>(null) }
    var player by remember(url) { mutableStateOf<MediaPlayer?>(null) }
    var isPlaying by remember(url) { mutableStateOf(false) }
    DisposableEffect(url) {
        // Runs when url changes or the bubble leaves composition, and releases whichever player
        // exists at that moment.
        onDispose { player?.release() }
    }
    Box(
        modifier = modifier
            .size(200.dp)
            .clip(CircleShape)
            .background(DarkSurfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { viewContext ->
                TextureView(viewContext).apply {
                    surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                            // If the player was created first, it gets this new Surface now;
                            // otherwise it picks the Surface up from surface.value when it is
                            // created.
                            surface.value = Surface(texture).also { player?.setSurface(it) }
                        }
                        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
                        // Returning true lets the TextureView release the SurfaceTexture itself.
                        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                            surface.value = null
                            return true
                        }
                        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
                    }
                }
            },
            modifier = Modifier.matchParentSize()
        )
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickable {
                    val current = player
                    if (current != null && isPlaying) {
                        current.pause()
                        isPlaying = false
                    } else if (current != null) {
                        current.start()
                        isPlaying = true
                    } else {
                        // On the first tap, player creation runs in a coroutine because the
                        // headers lookup is a suspend call.
                        scope.launch {
                            val headers = mediaHeaders(context)
                            try {
                                val created = MediaPlayer()
                                // The player is stored before setup, so onDispose releases it even
                                // when a later step throws.
                                player = created
                                created.setDataSource(context, Uri.parse(url), headers)
                                surface.value?.let { created.setSurface(it) }
                                created.setOnPreparedListener {
                                    it.start()
                                    isPlaying = true
                                }
                                created.setOnCompletionListener { isPlaying = false }
                                // prepareAsync returns at once; playback starts, and isPlaying
                                // turns true, only in the prepared callback.
                                created.prepareAsync()
                            } catch (e: Exception) {
                                Log.e("VideoCircle", "play error", e)
                            }
                        }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // The play icon is drawn whenever isPlaying is false, which includes after completion,
            // since completion resets the flag.
            if (!isPlaying) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Воспроизвести",
                    modifier = Modifier.size(48.dp),
                    tint = TextPrimary
                )
            }
        }
    }
}
