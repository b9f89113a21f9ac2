/*
 * Draws one member row of the lazy member list by index, wrapping MemberRow in a full-width
 * surface; the kick-dialog state it forwards is shared with the screen that created it.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import exchange.honeymoney.berizakaz.ui.theme.DarkSurface

internal class MemberItemContent(
    private val items: List<MemberInfo>,
    private val viewModel: ChatInfoViewModel,
    private val state: State<ChatInfoState>,
    private val showKickDialogDelegate: MutableState<MemberInfo?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be valid for items; the screen passes members.size as the item count, so
        // the two match.
        val member = items[index]
        Surface(modifier = Modifier.fillMaxWidth(), color = DarkSurface) {
            MemberRow(viewModel, member, state, showKickDialogDelegate)
        }
    }
}
