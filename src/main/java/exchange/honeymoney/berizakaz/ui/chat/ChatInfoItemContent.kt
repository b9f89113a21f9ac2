/*
 * Renders the header of a chat info list from one ChatInfoState read through a State holder, so
 * each read of state.value here ties recomposition to it. It draws a 100dp circular avatar, either
 * an image loaded from avatarUrl or the room name's first letter on a colored disc, then the room
 * name and a status line. Direct chats get an online, last-seen or generic status, and group chats
 * get a member count.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

// Header item of the chat info list: avatar (or initial), room name and status line
@Composable
internal fun LazyItemScope.ChatInfoItemContent(state: State<ChatInfoState>) {
    Column(
        modifier            = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The letter disc is used only when avatarUrl is null; any non-null value, even an empty
        // string, takes the image branch.
        if (state.value.avatarUrl != null) {
            // Crop together with the circle clip fills the round frame without stretching the
            // image, and crossfade fades it in once loading finishes.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(state.value.avatarUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = state.value.roomName,
                modifier           = Modifier.size(100.dp).clip(CircleShape),
                contentScale       = ContentScale.Crop
            )
        } else {
            // The same room name always maps to the same color, so the fallback avatar keeps its
            // color across recompositions; SenderColors must be non-empty or the remainder throws.
            val colorIdx = kotlin.math.abs(state.value.roomName.hashCode() % SenderColors.size)
            Box(
                modifier = Modifier
                    .size(100.dp).clip(CircleShape)
                    .background(SenderColors[colorIdx]),
                contentAlignment = Alignment.Center
            ) {
                // take(1) gives an empty string for an empty room name, so the disc then shows no
                // letter; "team" shows "T".
                Text(
                    text       = state.value.roomName.take(1).uppercase(),
                    color      = TextPrimary,
                    fontSize   = 40.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        Text(
            text       = state.value.roomName,
            color      = TextPrimary,
            fontSize   = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign  = TextAlign.Center
        )

        // Copying otherUser into a local val lets the null check below smart-cast it before
        // isOnline is read.
        val other     = state.value.otherUser
        // Branches are tested in order, so a direct chat whose other user is online shows "в сети"
        // even when a lastSeen value is also present.
        val subtitle  = when {
            // Другой пользователь онлайн прямо сейчас
            state.value.isDirect && other != null && other.isOnline == true -> "в сети"
            // Есть lastSeen — показываем время
            state.value.isDirect && state.value.otherUserLastSeen != null ->
                formatLastSeen(state.value.otherUserLastSeen)
            // This covers a direct chat with no online flag and no lastSeen; a group chat with
            // memberCount 5 falls to the next branch and shows "5 участников".
            state.value.isDirect -> "был(а) недавно"
            else -> "${state.value.memberCount} участников"
        }
        // The color uses the same online test as the first subtitle branch, so green appears
        // exactly when "в сети" is shown, and a null isOnline counts as offline.
        val subtitleColor = if (state.value.isDirect && other?.isOnline == true) AccentGreen else TextSecondary

        Text(
            text      = subtitle,
            color     = subtitleColor,
            fontSize  = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}
