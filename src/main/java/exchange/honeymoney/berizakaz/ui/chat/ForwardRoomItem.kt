/*
 * Draws the pieces of the forward sheet: its close icon and one selectable row per room. A row
 * only shows the selected flag it is given and calls onToggle on a tap; the caller owns the
 * selection list and changes it. The avatar colour is derived from the room name, so a given name
 * always gets the same colour from SenderColors.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/** Close icon of the forward sheet's header. */
@Composable
internal fun ForwardCloseIcon() {
    Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = TextPrimary)
}

/**
 * A room to forward to: avatar with the room's initial, a tick over it while selected, and the
 * name. A tap toggles the selection.
 */
@Composable
internal fun ForwardRoomItem(room: ChatRoom, selected: Boolean, onToggle: () -> Unit) {
    // The whole row is the tap target, so a tap on the avatar or on the name toggles the same
    // selection.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            // hashCode may be negative, and so may its remainder; abs brings it into range. For
            // example, a hash of -7 with 5 colours gives -7 % 5 = -2, and abs gives index 2.
            // Taking the remainder before abs keeps the result below the list size even for the
            // smallest Int.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(SenderColors[kotlin.math.abs(room.name.hashCode() % SenderColors.size)]),
                contentAlignment = Alignment.Center
            ) {
                // An empty room name gives an empty initial, so the avatar circle is drawn with no
                // letter.
                Text(text = room.name.take(1).uppercase(), color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            }
            // The tick is drawn inside the outer Box, aligned to the avatar's bottom-right corner
            // and overlapping it.
            if (selected) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(AccentBlue),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Check, contentDescription = "Выбрано", modifier = Modifier.size(12.dp), tint = TextPrimary)
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = room.name,
            color = TextPrimary,
            fontSize = 15.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
