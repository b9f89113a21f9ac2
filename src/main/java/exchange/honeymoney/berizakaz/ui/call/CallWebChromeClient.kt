package exchange.honeymoney.berizakaz.ui.call

import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/**
 * The hidden 1:1 call page's chrome client: it grants the page's microphone and camera requests,
 * as the group call's WebView does, so that WebRTC can capture once the app holds the permissions.
 */
class CallWebChromeClient : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) {
        request.grant(request.resources)
    }
}
