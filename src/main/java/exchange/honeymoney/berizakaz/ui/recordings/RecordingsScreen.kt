/*
 * Shows the call recordings held by RecordingsViewModel as a loading spinner, an empty-list note
 * or a scrolling list, depending on two flows the screen collects. The refresh action calls load()
 * on the view model, and the screen follows the flows it exposes. RecordingRow draws one entry.
 * Tapping a row sends the recording's url to another app through an ACTION_VIEW intent. formatSize
 * turns a byte count into a short text in steps of 1024.
 */
package exchange.honeymoney.berizakaz.ui.recordings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import java.util.Locale

/**
 * The call recordings the backend keeps: name, size and date. A tap hands the recording's URL to
 * whatever app plays it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordingsScreen(
    onMenuClick: () -> Unit,
    viewModel: RecordingsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and any new emission recomposes the
    // screen.
    val recordings by viewModel.recordings.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Записи") },
                navigationIcon = { IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, "Меню") } },
                actions = { IconButton(onClick = { viewModel.load() }) { Icon(Icons.Default.Refresh, "Обновить") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface, titleContentColor = TextPrimary,
                    navigationIconContentColor = TextPrimary, actionIconContentColor = TextPrimary,
                ),
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        when {
            // Loading is checked first, so during a refresh the spinner replaces the list even
            // when recordings are already loaded.
            loading -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                CircularProgressIndicator(color = AccentBlue)
            }
            // The empty note appears only when loading is false and the list has no entries.
            recordings.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                Text("Записей пока нет", color = TextSecondary, fontSize = 15.sp)
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // No key is given, so the list tracks rows by their position and not by recording.
                items(recordings) { recording ->
                    RecordingRow(recording) {
                        // Uri.parse does not check the url. Any app registered for ACTION_VIEW on
                        // that URI may open it, and the user or the system picks which one.
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(recording.url)))
                        } catch (e: ActivityNotFoundException) {
                            // When no installed app can handle the URI, startActivity throws
                            // ActivityNotFoundException, and the screen shows a short toast
                            // instead of crashing.
                            Toast.makeText(context, "Нет приложения для воспроизведения", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The 56 dp inset is the row's 16 dp start padding plus the 28 dp icon plus
                    // the 12 dp spacer, so the divider starts under the text column.
                    HorizontalDivider(Modifier.padding(start = 56.dp), thickness = 0.5.dp, color = Divider)
                }
            }
        }
    }
}

@Composable
private fun RecordingRow(recording: RecordingDto, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null description leaves the icon out of accessibility output, and the filename text
        // carries the meaning.
        Icon(Icons.Default.PlayCircle, null, Modifier.size(28.dp), tint = AccentBlue)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width the icon and the date leave free, so a
        // long filename is cut with an ellipsis instead of pushing the date off the row.
        Column(Modifier.weight(1f)) {
            Text(recording.filename, color = TextPrimary, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(formatSize(recording.size), color = TextSecondary, fontSize = 13.sp)
        }
        // createdAt is ISO-8601; its date and minute are enough here.
        Text(recording.createdAt.take(16).replace('T', ' '), color = TextHint, fontSize = 12.sp)
    }
}

/**
 * Each case compares against a power of 1024 and prints one decimal. Locale.US keeps the decimal
 * point a dot on every device. For example, 1536 gives "1.5 КБ" and 1023 gives "1023 Б". 1048575
 * stays under the MB threshold and rounds to "1024.0 КБ". A negative count falls through to the
 * last case and prints unchanged.
 */
private fun formatSize(bytes: Long): String = when {
    bytes >= 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f ГБ", bytes / (1024.0 * 1024 * 1024))
    bytes >= 1024L * 1024 -> String.format(Locale.US, "%.1f МБ", bytes / (1024.0 * 1024))
    bytes >= 1024L -> String.format(Locale.US, "%.1f КБ", bytes / 1024.0)
    else -> "$bytes Б"
}
