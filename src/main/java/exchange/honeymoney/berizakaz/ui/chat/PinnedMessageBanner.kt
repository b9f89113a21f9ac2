/*
 * Shows a one-line banner for a pinned message: a thin accent bar, a fixed title and the message
 * body cut to one line, with a close button at the end. Taps on the row and on the button go to
 * two separate callbacks from the caller, so both scrolling and hiding happen outside this
 * function.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/** The pinned message over the history: a tap scrolls to it, the cross hides the banner. */
@Composable
internal fun PinnedMessageBanner(pinnedMessage: ChatMessage, onDismiss: () -> Unit, onNavigateTo: () -> Unit) {
    // The whole row is clickable, but the close IconButton consumes its own tap, so dismissing
    // does not also trigger onNavigateTo.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DarkSurface)
            .clickable(onClick = onNavigateTo)
            .padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 2 dp wide, 32 dp tall accent bar marks the quote at the left edge.
        Box(
            Modifier
                .width(2.dp)
                .height(32.dp)
                .background(AccentBlue)
        )
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(text = "Закреплённое сообщение", color = AccentBlue, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // Only body is shown, so a message with an empty body leaves this line blank under the
            // title.
            Text(
                text = pinnedMessage.body,
                color = TextPrimary,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        IconButton(onClick = onDismiss) {
            Icon(Icons.Default.Close, contentDescription = "Скрыть", tint = TextSecondary)
        }
    }
}
