/*
 * Renders the body of a forward-message sheet: a header with a close button, a search field, an
 * optional horizontal strip of recent rooms, a vertical list of rooms, and a send button. The
 * caller owns all state. The text field writes into searchQuery, taps in either list add rooms to
 * or remove them from selectedRooms, and onForward receives a copy of the selection. Nothing is
 * filtered here, so filteredRooms must already match the query. Both lists toggle the same
 * selectedRooms, so a room shown in both rows reflects one shared selected state.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.SearchBarBg
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Membership in selectedRooms is checked with ChatRoom equality, so two equal ChatRoom instances
 * count as one selection. The recent strip and the main list use the same toggle logic.
 */
@Composable
internal fun ForwardSheetContent(
    recentRooms: List<ChatRoom>,
    filteredRooms: List<ChatRoom>,
    selectedRooms: SnapshotStateList<ChatRoom>,
    onForward: (List<ChatRoom>) -> Unit,
    onDismiss: () -> Unit,
    searchQuery: MutableState<String>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only onDismiss is called here. This composable does not clear searchQuery or
            // selectedRooms on close, so resetting them is left to whoever owns that state.
            IconButton(onClick = onDismiss) {
                ForwardCloseIcon()
            }
            Text(
                text = "Переслать",
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(SearchBarBg)
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.Search, contentDescription = null,
                    modifier = Modifier.size(18.dp), tint = TextHint,
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Every edit goes straight into the caller's searchQuery. Recomposition then
                // re-checks whether the recent strip is shown. The decoration box draws the hint
                // only while the value is empty, and it still calls inner() so the editable field
                // and cursor are always laid out.
                BasicTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = TextPrimary, fontSize = 15.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(AccentBlue),
                    decorationBox = { inner ->
                        if (searchQuery.value.isEmpty()) Text(
                            "Имя, ID, номер телефона",
                            color = TextHint,
                            fontSize = 15.sp,
                        )
                        inner()
                    },
                )
            }
        }

        // The strip uses isBlank while the hint uses isEmpty. For example, a query of two spaces
        // hides the hint but still shows recent rooms. Any visible character hides the strip, and
        // it is also skipped when there are no recent rooms.
        if (searchQuery.value.isBlank() && recentRooms.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.padding(vertical = 8.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Items are keyed by roomId so each cell stays tied to its room when the list
                // changes. LazyRow requires unique keys, so duplicate roomIds in recentRooms would
                // fail at layout.
                items(recentRooms.size, key = { recentRooms[it].roomId }) { idx ->
                    ForwardRoomItem(
                        room = recentRooms[idx],
                        selected = selectedRooms.contains(recentRooms[idx]),
                        onToggle = {
                            if (selectedRooms.contains(recentRooms[idx])) selectedRooms.remove(recentRooms[idx])
                            else selectedRooms.add(recentRooms[idx])
                        },
                    )
                }
            }
            HorizontalDivider(thickness = 0.5.dp, color = Divider)
        }

        // weight(1f) gives the list all the height left after the header, search field, strip and
        // footer, which keeps the button pinned to the bottom. Keys here are likewise roomId and
        // must be unique within filteredRooms.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(filteredRooms.size, key = { filteredRooms[it].roomId }) { idx ->
                ForwardRoomItem(
                    room = filteredRooms[idx],
                    selected = selectedRooms.contains(filteredRooms[idx]),
                    onToggle = {
                        if (selectedRooms.contains(filteredRooms[idx])) selectedRooms.remove(filteredRooms[idx])
                        else selectedRooms.add(filteredRooms[idx])
                    },
                )
            }
        }

        // With a selection, the footer takes 4dp spacer plus 50dp button plus 24dp bottom padding,
        // 78dp in total. With none it is a 24dp spacer, so the list keeps the same bottom gap
        // without the button.
        if (selectedRooms.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            // toList() hands onForward a separate list, so later toggles of selectedRooms do not
            // change what was passed.
            Button(
                onClick = { onForward(selectedRooms.toList()) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp)
                    .height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentBlue),
            ) {
                Text("Переслать", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        } else Spacer(modifier = Modifier.height(24.dp))
    }
}
