/*
 * Wraps the chat-info actions in a full-width dark surface as one lazy-list item, forwarding its
 * three constructor arguments unchanged.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import exchange.honeymoney.berizakaz.ui.theme.DarkSurface

class ChatInfoDirectActionsItem(
    private val onOpenMediaGallery: (String) -> Unit,
    private val roomId: String,
    private val showDeleteMessagesDialog: MutableState<Boolean>
) {

    /**
     * The LazyItemScope receiver means this can be called only inside a lazy list's item scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = DarkSurface
        ) {
            // A new content object is built on each recomposition; it keeps no state, so only the
            // passed-in MutableState keeps the delete flag across recompositions.
            ChatInfoActionsContent(
                onOpenMediaGallery,
                roomId,
                showDeleteMessagesDialog
            ).invoke()
        }
    }
}
