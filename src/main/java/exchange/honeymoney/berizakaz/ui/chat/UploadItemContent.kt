/*
 * Renders one uploading-file row by index, passing the file to UploadingBubble with a remembered
 * cancel action.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class UploadItemContent(
    private val items: List<UploadingFile>,
    private val viewModel: ChatViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val file = items[index]
        // The cancel action is recreated only when viewModel or file changes.
        UploadingBubble(file = file, onCancel = remember(viewModel, file) { CancelUploadAction(viewModel, file) })
    }
}
