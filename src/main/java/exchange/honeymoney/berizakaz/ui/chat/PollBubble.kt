/*
 * Renders a poll given as an untyped map, reading question, options, votes, myVotes, isClosed and
 * creatorId by key and tolerating missing or wrongly typed values. Option rows report their list
 * position through onVote, and the close button reports through onClose; the caller does the
 * actual sending.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.BubbleIn
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * One poll of the room, as the courier backend sends it: the question, each option with its
 * votes (the user's own marked), "закрыт" once closed. A tap on an option of an open poll votes;
 * its creator may close it.
 */
@Composable
internal fun PollBubble(poll: Map<String, Any?>, myUserId: String?, onVote: (Int) -> Unit, onClose: () -> Unit) {
    // A missing or non-list value becomes an empty list, so no option rows are drawn. Each entry
    // is shown through toString.
    val options = (poll["options"] as? List<*>).orEmpty().map { it.toString() }
    // Any Number counts, so a decoded 3.0 becomes 3. Entries that are not numbers count as 0,
    // which keeps positions aligned with options.
    val votes = (poll["votes"] as? List<*>).orEmpty().map { (it as? Number)?.toInt() ?: 0 }
    // Entries that are not numbers are dropped, and the rest are option positions, compared with
    // index below.
    val myVotes = (poll["myVotes"] as? List<*>).orEmpty().mapNotNull { (it as? Number)?.toInt() }
    // Only a Boolean true closes the poll; a string "true" or a missing key leaves it open.
    val isClosed = poll["isClosed"] == true
    Surface(
        color = BubbleIn,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.widthIn(max = 300.dp).padding(vertical = 2.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(text = poll["question"]?.toString().orEmpty(), color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // The index passed to onVote is the option's position in the options list, and the row
            // ignores taps once the poll is closed.
            options.forEachIndexed { index, option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !isClosed) { onVote(index) }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (index in myVotes) {
                        Icon(Icons.Default.Check, contentDescription = "Ваш голос", tint = AccentBlue, modifier = Modifier.size(16.dp))
                    }
                    Text(text = option, color = TextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f).padding(start = 4.dp))
                    // getOrElse shows 0 when votes is shorter than options.
                    Text(text = "${votes.getOrElse(index) { 0 }}", color = TextSecondary, fontSize = 13.sp)
                }
            }
            // The close button needs a known user id equal to the string form of creatorId, so a
            // null myUserId never shows it.
            if (isClosed) {
                Text(text = "закрыт", color = TextSecondary, fontSize = 12.sp)
            } else if (myUserId != null && poll["creatorId"]?.toString() == myUserId) {
                TextButton(onClick = onClose) { Text("Закрыть опрос", color = AccentBlue) }
            }
        }
    }
}
