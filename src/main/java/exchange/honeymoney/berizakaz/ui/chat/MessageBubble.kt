package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.BubbleIn
import exchange.honeymoney.berizakaz.ui.theme.BubbleOut
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * One message: my messages on the right in BubbleOut, others on the left in BubbleIn. A long press
 * anywhere on the bubble selects the message; a tap opens its image, when it has one. In groups
 * (showSender) others' messages carry the sender's name, which opens the sender's profile. The
 * reactions sit under the bubble; tapping one sends the same reaction.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageBubble(
    message: ChatMessage,
    onLongClick: () -> Unit,
    onReactionClick: (String) -> Unit,
    onImageClick: (String) -> Unit,
    onNavigateToProfile: (String) -> Unit,
    onGroupCall: () -> Unit,
    showSender: Boolean = false,
) {
    val isMe = message.isMine
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (isMe) Alignment.End else Alignment.Start
    ) {
        Surface(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(RoundedCornerShape(14.dp))
                .combinedClickable(
                    onClick = { message.imageUrl?.let { onImageClick(it) } },
                    onLongClick = onLongClick
                ),
            shape = RoundedCornerShape(14.dp),
            color = if (isMe) BubbleOut else BubbleIn
        ) {
            Column {
                if (showSender && !isMe) {
                    // Same hash-based colour as the avatars, so a sender keeps one colour.
                    Text(
                        text = message.senderName,
                        modifier = Modifier
                            .padding(start = 10.dp, top = 6.dp, end = 10.dp)
                            .clickable { onNavigateToProfile(message.senderName) },
                        color = SenderColors[kotlin.math.abs(message.senderName.hashCode() % SenderColors.size)],
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                ChatScreenMessageBubbleContent(
                    message,
                    isMe,
                    onGroupCallJoin = onGroupCall,
                    onSenderClick = onNavigateToProfile
                )
            }
        }
        if (message.reactions.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(top = 2.dp, start = 4.dp, end = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                message.reactions.forEach { (emoji, users) ->
                    Text(
                        text = "$emoji ${users.size}",
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(DarkSurfaceVariant)
                            .clickable { onReactionClick(emoji) }
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = TextPrimary,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

/** Day header between messages of different days, e.g. "12 марта 2025". */
@Composable
internal fun DateSeparator(date: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = date,
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(DarkSurfaceVariant)
                .padding(horizontal = 10.dp, vertical = 3.dp),
            color = TextSecondary,
            fontSize = 12.sp
        )
    }
}

/** A room event shown as centred text instead of a bubble (the auto-delete setting). */
@Composable
internal fun ServiceMessage(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 4.dp),
        color = AccentBlue,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

/**
 * A call event (invite, answer, hangup, reject) as a bubble on the caller's side. Its body starts
 * with the phone or camera sign, so the bubble content draws it as a call log entry.
 */
@Composable
internal fun CallBubble(message: ChatMessage) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (message.isMine) Alignment.End else Alignment.Start
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 300.dp),
            shape = RoundedCornerShape(14.dp),
            color = if (message.isMine) BubbleOut else BubbleIn
        ) {
            ChatScreenMessageBubbleContent(message, message.isMine, onGroupCallJoin = {}, onSenderClick = {})
        }
    }
}
