package exchange.honeymoney.berizakaz.ui.call

import android.content.Context
import android.webkit.JavascriptInterface
import androidx.core.content.ContextCompat

/**
 * The call page's window.MessioCall. The page's own method names are not in this tree; these two
 * are named after what CallScreen does with them: onParticipantJoined when the other side has
 * joined (the screen turns ACTIVE) and onCallEnded when the page ends the call (the screen closes
 * and the hangup is sent).
 *
 * JavaScript calls arrive on a WebView background thread, so both are posted to the main thread
 * before they touch Compose state or navigation.
 */
class CallJsBridge(
    private val participantJoinedState: () -> Unit,
    context: Context,
    private val onEnd: () -> Unit,
) {
    private val mainExecutor = ContextCompat.getMainExecutor(context)

    @JavascriptInterface
    fun onParticipantJoined() {
        mainExecutor.execute { participantJoinedState() }
    }

    @JavascriptInterface
    fun onCallEnded() {
        mainExecutor.execute { onEnd() }
    }
}
