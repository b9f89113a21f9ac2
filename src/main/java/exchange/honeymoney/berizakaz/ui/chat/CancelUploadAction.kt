/*
 * Click handler that asks the view model to cancel one upload by its id.
 */
package exchange.honeymoney.berizakaz.ui.chat

internal class CancelUploadAction(
    private val viewModel: ChatViewModel,
    private val upload: UploadingFile
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancelUpload(this.upload.id)
    }
}
