/*
 * Draws the chat header: the room name, then at most one status line picked from ChatUiState, with
 * the whole column clickable via onTitleClick. A typing indicator comes first, then presence for
 * direct chats, then member count for other rooms; if none applies, only the name shows.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

@Composable
fun ChatScreenTitle(onTitleClick: () -> Unit, state: State<ChatUiState>) {
    Column(
        modifier = Modifier.clickable { onTitleClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // maxLines = 1 keeps a long room name from pushing the status line down.
        Text(
            text = state.value.roomName,
            color = TextPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
        val typingNames = state.value.typingUserNames
        // Typing outranks presence and member count only when at least one name is known; isTyping
        // with an empty list falls through to the branches below.
        if (state.value.isTyping && typingNames.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // For example, [A, B, C, D] gives "A, B и ещё 2 печатают": the first two names,
                // then the count of the rest.
                val labelText = when {
                    typingNames.size == 1 -> "${typingNames[0]} печатает"
                    typingNames.size == 2 -> "${typingNames.joinToString(", ")} печатают"
                    typingNames.size > 2 -> "${typingNames.take(2).joinToString(", ")} и ещё ${typingNames.size - 2} печатают"
                    else -> "печатает..."
                }
                Text(
                    text = labelText,
                    color = AccentBlue,
                    fontSize = 13.sp
                )
                Spacer(Modifier.width(4.dp))
                TypingDotsAnimation()
            }
        } else if (state.value.isDirect) {
            // In a direct chat, being online wins; if offline with a null last-seen, no status
            // line is drawn.
            if (state.value.peerIsOnline) {
                Text(
                    text = "в сети",
                    color = AccentGreen,
                    fontSize = 13.sp
                )
            } else if (state.value.peerLastSeen != null) {
                Text(
                    text = "был(а) ${formatLastSeen(state.value.peerLastSeen!!)}",
                    color = TextSecondary,
                    fontSize = 13.sp
                )
            }
        } else if (state.value.memberCount > 0) {
            Text(
                text = "${state.value.memberCount} участников",
                color = TextSecondary,
                fontSize = 13.sp
            )
        }
    }
}
