/*
 * Draws the selected user at index i of items as a chip that can be closed. Clicking the chip
 * removes that user from the shared snapshot selection list, which makes Compose redraw everything
 * that reads that list.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.BubbleOut
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

internal class NewChatItemContent(
    private val items: List<UserDto>,
    private val selectedUsers: SnapshotStateList<UserDto>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws.
        val user = items[i]
            // Only the selected colors are set, because this chip is always drawn as selected.
            val colors = InputChipDefaults.inputChipColors(
                selectedContainerColor = BubbleOut,
                selectedLabelColor = TextPrimary,
            )
            InputChip(
                selected = true,
                onClick = remember(user) { { selectedUsers.remove(user) } },
                trailingIcon = {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                },
                label = { NewChatDialogUserName(user) },
                colors = colors,
                shape = RoundedCornerShape(20.dp)
            )
    }
}
