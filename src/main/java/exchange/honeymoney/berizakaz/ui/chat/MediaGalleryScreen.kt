/*
 * Shows a room's shared media in three tabs, all fed by one state from MediaGalleryViewModel. The
 * selected tab index picks state.photos, state.files or state.links, and the same index picks the
 * empty-state text and the layout. Photos and videos go into a three-column grid, and files and
 * links into a list of MediaListRow rows. Both layouts send a tapped item to one shared handler,
 * which turns its URL and MIME type into a view intent for another app.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * The room's media in three tabs: photos and videos in a grid, files, and links. The view model
 * reads the room from the route's "chatId" itself. A tap opens the item in an app that handles it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaGalleryScreen(
    chatId: String,
    onBack: () -> Unit,
    viewModel: MediaGalleryViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so collection pauses while the screen is below STARTED, and
    // each new state recomposes the tabs below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The tab index starts at 0 (photos) and is kept only by remember, so it returns to 0 whenever
    // this composable re-enters composition.
    val selectedTab = remember { mutableIntStateOf(0) }
    // The title order must match the index mapping used for the lists and empty texts below: 0 is
    // photos, 1 is files, and anything else is links.
    val tabs = listOf("Фото и видео", "Файлы", "Ссылки")
    val context = LocalContext.current
    val onItemClick: (MediaItem) -> Unit = { item ->
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(item.url), item.mimeType.ifEmpty { "*/*" })
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // startActivity throws when no installed app accepts this URI and type pair, and the
            // catch then retries with the URI alone and no type, so the system matches on the URL
            // instead.
            context.startActivity(intent)
        } catch (e: Exception) {
            // No app handles the MIME type: open the plain URL instead.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Медиа", color = TextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground),
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The indicator follows selectedTab.intValue, and MediaGalleryTabs receives the same
            // state holder, so one index is shared by the tabs and the content below.
            TabRow(selectedTabIndex = selectedTab.intValue, containerColor = DarkSurface, contentColor = AccentBlue) {
                MediaGalleryTabs(tabs, selectedTab)
            }
            // Any index other than 0 or 1 falls through to links, matching the else branch of the
            // empty-text choice.
            val items = when (selectedTab.intValue) {
                0 -> state.photos
                1 -> state.files
                else -> state.links
            }
            // Loading takes precedence: while state.isLoading is true the spinner shows even if
            // the chosen list already has items, and only after loading ends does an empty list
            // get its per-tab message.
            if (state.isLoading || items.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (state.isLoading) {
                        CircularProgressIndicator(color = AccentBlue, strokeWidth = 3.dp)
                    } else {
                        Text(
                            when (selectedTab.intValue) {
                                0 -> "Нет фото и видео"
                                1 -> "Нет файлов"
                                else -> "Нет ссылок"
                            },
                            color = TextSecondary,
                            fontSize = 15.sp,
                        )
                    }
                }
            } else if (selectedTab.intValue == 0) {
                // Only tab 0 uses the grid, with three equal columns and 2 dp gaps in both
                // directions.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Items are addressed by position, and PhotoVideoGridItem gets the index
                    // together with the whole list and the shared click handler.
                    items(items.size) { index -> PhotoVideoGridItem(index, items, onItemClick) }
                }
            } else {
                LazyColumn {
                    // Files and links share this list, and MediaListRow picks the icon and text
                    // for each item.
                    items(items) { item -> MediaListRow(item, onItemClick) }
                }
            }
        }
    }
}

/** A file (icon, name, size) or a link (icon, address) of the gallery's list tabs. */
@Composable
private fun MediaListRow(item: MediaItem, onItemClick: (MediaItem) -> Unit) {
    // The context is needed only for Formatter.formatShortFileSize, which formats the size in the
    // device's locale.
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onItemClick(item) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the exact type "link" gets the link icon and the accent text colour; every other
        // type is drawn as a file.
        Icon(
            if (item.type == "link") Icons.Default.Link else Icons.Default.InsertDriveFile,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = AccentBlue,
        )
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            // An empty name falls back to the URL, so an unnamed item still shows its address, cut
            // to two lines.
            Text(
                item.name.ifEmpty { item.url },
                color = if (item.type == "link") AccentBlue else TextPrimary,
                fontSize = 15.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A size of 0 or less hides the second line. Unlike formatFileSize, this formatting
            // follows the device locale rather than fixed Russian units.
            if (item.size > 0) {
                Text(Formatter.formatShortFileSize(context, item.size), color = TextSecondary, fontSize = 13.sp)
            }
        }
    }
}
