/*
 * Lays out one member row: a hash-coloured initial, the name with an owner badge when the member
 * is the creator, and a line joining the translated role with online or last-seen status. The row
 * has no tap action of its own. Its long press is handled by a ChatInfoKickMemberAction built from
 * the same view model, member, state and dialog holder that MemberItemContent passes in for each
 * list item.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.profile.translateRole
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * One group member: initial avatar, name with the owner badge, role and online or last-seen status.
 * A long press asks to remove the member; ChatInfoKickMemberAction decides whether that is allowed.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MemberRow(
    viewModel: ChatInfoViewModel,
    member: MemberInfo,
    state: State<ChatInfoState>,
    showKickDialog: MutableState<MemberInfo?>,
) {
    // onClick is empty, so a short tap does nothing. The action object is passed where a () ->
    // Unit is expected, so it is invoked as a function, and it is rebuilt on each recomposition.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = {}, onLongClick = ChatInfoKickMemberAction(viewModel, member, state, showKickDialog))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The remainder can be negative, so abs comes after %: a hashCode of -7 with 5 colours
        // gives -7 % 5 = -2 and then index 2. Taking abs first would fail on Int.MIN_VALUE, whose
        // abs stays negative. MessageBubble and PeerAvatar use the same formula, so one name keeps
        // one colour.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(SenderColors[kotlin.math.abs(member.displayName.hashCode() % SenderColors.size)]),
            contentAlignment = Alignment.Center,
        ) {
            // An empty display name yields an empty string here, leaving a plain coloured circle.
            Text(member.displayName.take(1).uppercase(), color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets a long name shrink and end in an ellipsis while
                // the owner badge stays visible beside it.
                Text(
                    member.displayName,
                    modifier = Modifier.weight(1f, fill = false),
                    color = TextPrimary,
                    fontSize = 15.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (member.isCreator) {
                    Spacer(Modifier.width(6.dp))
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = AccentBlue.copy(alpha = 0.15f),
                        content = ChatInfoOwnerLabel.content,
                    )
                }
            }
            val status = if (member.isOnline) "в сети" else "был(а) ${formatLastSeen(member.lastSeenAt)}"
            // listOfNotNull drops a missing role, so the line reads either as the translated role,
            // " · " and the status, or as the status alone. Online members are shown in green.
            Text(
                listOfNotNull(member.role?.let { translateRole(it) }, status).joinToString(" · "),
                color = if (member.isOnline) AccentGreen else TextSecondary,
                fontSize = 13.sp,
            )
        }
    }
}
