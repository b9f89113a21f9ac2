package exchange.honeymoney.berizakaz.ui.call

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Reports through [pageLoaded] that the call page has finished loading.
 */
class CallWebViewClient(private val pageLoaded: () -> Unit) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pageLoaded()
    }
}
