/*
 * Shows the strip above the chat input when a message is being replied to or edited. The caller
 * passes both states, and editing takes priority: whenever editingMessage is set, the icon, the
 * header line and the quoted body all come from the edited message. The cancel button only
 * forwards to onCancel, so clearing either state is left to the caller.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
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
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * The bar above the input while replying to or editing a message: what is going on, the message's
 * text on one line, and a button that cancels it. Draws nothing when both are null.
 */
@Composable
internal fun ReplyEditBar(replyingTo: ChatMessage?, editingMessage: ChatMessage?, onCancel: () -> Unit) {
    // The Elvis chain picks editingMessage first, then replyingTo. If both are null it returns
    // from the composable before emitting anything. If both are set, the reply target is ignored.
    val message = editingMessage ?: replyingTo ?: return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DarkSurface)
            .padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = if (editingMessage != null) Icons.Default.Edit else Icons.AutoMirrored.Filled.Reply,
            contentDescription = null,
            tint = AccentBlue
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The header uses the sender's name only in reply mode; while editing it is a fixed
            // label.
            Text(
                text = if (editingMessage != null) "Редактирование" else "Ответ ${message.senderName}",
                color = AccentBlue,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
            // The body is cut to one line with an ellipsis, so a long message keeps the bar's
            // height fixed.
            Text(
                text = message.body,
                color = TextSecondary,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        IconButton(onClick = onCancel) {
            Icon(Icons.Default.Close, contentDescription = "Отменить", tint = TextSecondary)
        }
    }
}
