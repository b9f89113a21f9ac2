/*
 * Stores the tapped image URL in showFullImage; a null value means no full-size image is shown.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.runtime.MutableState

internal class ShowFullImageAction(
    private val showFullImage: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(url: String) {
        showFullImage.value = url
    }
}
