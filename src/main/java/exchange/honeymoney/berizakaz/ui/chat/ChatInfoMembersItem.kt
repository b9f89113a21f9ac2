/*
 * Places the group-chat summary in a full-width dark surface as one lazy-list item.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import exchange.honeymoney.berizakaz.ui.theme.DarkSurface

class ChatInfoMembersItem(private val state: State<ChatInfoState>) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = DarkSurface
        ) {
            // Only the State wrapper is passed, so the content reads state.value during its own
            // composition and recomposes when it changes.
            ChatInfoMembersContent(state).invoke()
        }
    }
}
