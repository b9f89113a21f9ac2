/*
 * Renders one row of a user picker used to start a new chat. An instance is called with a list
 * scope and an index: it reads the user at that index and draws a colored initial avatar, the
 * name, a secondary line and, in group mode, a checkbox. A tap either toggles the user in the
 * shared selectedUsers list or passes the user to onCreateDm. The selection list and the
 * group-mode flag are snapshot state owned by the caller, so changes made in one row recompose
 * every row that reads them.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.BubbleOut
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import java.util.Locale

/**
 * Implements a composable function type, so an instance can be passed directly as item content
 * that takes the list scope and an index.
 */
class NewChatDialogItem(
    private val items: List<UserDto>,
    private val selectedUsers: SnapshotStateList<UserDto>,
    private val onCreateDm: (UserDto) -> Unit,
    private val isGroupMode: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise this throws IndexOutOfBoundsException.
        val user = items[index]
        val isSelected = selectedUsers.contains(user)
        // The remainder of hashCode can be negative, and abs maps it into 0 until size. For
        // example, a hash of -7 with 5 colors gives -2, so colors[2] is used. The same name
        // therefore always gets the same color.
        val colorIdx = kotlin.math.abs(user.name.hashCode() % SenderColors.size)
        // Keyed on isSelected so the captured add-or-remove branch is rebuilt when the selection
        // changes. isGroupMode is read at click time through value, so it needs no key.
        val onClick: () -> Unit = remember(isSelected, user, onCreateDm) {
            {
                if (isGroupMode.value) {
                    if (isSelected) selectedUsers.remove(user) else selectedUsers.add(user)
                } else {
                    onCreateDm(user)
                }
            }
        }
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .then(if (isSelected) Modifier.background(BubbleOut.copy(alpha = 0.3f)) else Modifier)
            .padding(horizontal = 20.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(46.dp).clip(CircleShape).background(SenderColors[colorIdx]),
                contentAlignment = Alignment.Center) {
                // Locale.ROOT keeps the initial independent of the device locale. An empty name
                // gives an empty avatar.
                Text(user.name.take(1).uppercase(Locale.ROOT), color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(modifier = Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(user.name, color = TextPrimary, fontSize = 16.sp,
                    fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // login is preferred and role is the fallback. When both are null, no second line
                // is shown.
                val sub = user.login ?: user.role
                if (sub != null) Text(sub, color = TextHint, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Reading value here makes the row recompose and show or hide the checkbox when the
            // mode changes.
            if (isGroupMode.value) {
                // Keyed only on user because the callback acts on the checked argument rather than
                // the captured isSelected.
                val onCheckChange: (Boolean) -> Unit = remember(user) {
                    { checked -> if (checked) selectedUsers.add(user) else selectedUsers.remove(user) }
                }
                Checkbox(checked = isSelected, onCheckedChange = onCheckChange,
                    colors = CheckboxDefaults.colors(checkedColor = AccentBlue))
            }
        }
        // Inset of 80dp equals 20dp row padding plus the 46dp avatar plus the 14dp spacer, so the
        // Divider starts under the name column.
        HorizontalDivider(modifier = Modifier.padding(start = 80.dp), color = Divider, thickness = 0.5.dp)
    }
}
