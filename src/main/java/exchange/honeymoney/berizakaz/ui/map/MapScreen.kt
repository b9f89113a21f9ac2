/*
 * Lists the locations held by MapViewModel and sorts them again on every recomposition from the
 * collected state. The refresh action calls loadLocations directly. LocationRow draws one row for
 * each courier. fixTime parses the timestamp once for sorting and again for the time a row shows.
 */
package exchange.honeymoney.berizakaz.ui.map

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
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.data.remote.LocationDto
import exchange.honeymoney.berizakaz.ui.profile.translateRole
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The couriers' last known positions. The app has no map library, so they are listed: name, role,
 * coordinates and the time of the fix, newest first. The list follows the view model, which
 * reloads every minute and merges the live updates.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapScreen(
    onOpenDrawer: () -> Unit,
    viewModel: MapViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED and picks up
    // the latest list on return.
    val locations by viewModel.locations.collectAsStateWithLifecycle()
    // A fix without a readable time sorts last.
    val sorted = locations.sortedByDescending { fixTime(it.timestamp) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Карта") },
                navigationIcon = { IconButton(onClick = onOpenDrawer) { Icon(Icons.Default.Menu, "Меню") } },
                actions = { IconButton(onClick = { viewModel.loadLocations() }) { Icon(Icons.Default.Refresh, "Обновить") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface, titleContentColor = TextPrimary,
                    navigationIconContentColor = TextPrimary, actionIconContentColor = TextPrimary,
                ),
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        if (sorted.isEmpty()) {
            // This empty state is shown whenever the view model's list holds no entries.
            Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                Text("Нет данных о местоположении", color = TextSecondary, fontSize = 15.sp)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // courierId is the item key, so each courier may appear only once in the list,
                // because LazyColumn requires unique keys.
                items(sorted, key = { it.courierId }) { location ->
                    LocationRow(location)
                    // The 56 dp inset equals the 16 dp row padding plus the 28 dp icon plus the 12
                    // dp spacer, so the divider starts under the text column.
                    HorizontalDivider(Modifier.padding(start = 56.dp), thickness = 0.5.dp, color = Divider)
                }
            }
        }
    }
}

@Composable
private fun LocationRow(location: LocationDto) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.LocationOn, null, Modifier.size(28.dp), tint = AccentBlue)
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the width left over after the icon and the time, which keeps the time
        // against the right edge.
        Column(Modifier.weight(1f)) {
            // When a fix has no employeeName, the raw courierId is shown instead.
            Text(location.employeeName ?: location.courierId, color = TextPrimary, fontSize = 16.sp)
            // The role line is left out entirely when role is null.
            location.role?.let { Text(translateRole(it), color = TextSecondary, fontSize = 13.sp) }
            // Locale.US keeps a dot as the decimal separator on any device. Five decimals pad or
            // round each coordinate, so 55.7558 prints as 55.75580.
            Text(
                String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude),
                color = TextSecondary, fontSize = 13.sp,
            )
        }
        // The instant is shown in the device's time zone. A missing or unreadable timestamp shows
        // "время неизвестно".
        Text(
            fixTime(location.timestamp)?.atZone(ZoneId.systemDefault())?.format(TIME_FORMAT) ?: "время неизвестно",
            color = TextHint, fontSize = 12.sp,
        )
    }
}

/**
 * The pattern has no year or seconds, only day.month hour:minute.
 */
private val TIME_FORMAT = DateTimeFormatter.ofPattern("dd.MM HH:mm")

/** The fix time (ISO-8601, as the backend sends it), or null when there is none or it cannot be read. */
private fun fixTime(timestamp: String?): Instant? =
    try {
        // A null timestamp returns null without any parsing.
        timestamp?.let { Instant.parse(it) }
    } catch (e: Exception) {
        // Any parse failure yields null, so a bad timestamp sorts last and shows the fallback text
        // instead of throwing.
        null
    }
