/*
 * Loads pages into a WebView, adding a Referer header only for a non-empty referer; the extension
 * forwards to it.
 */
package app.util

import android.webkit.WebView

object WebViewUtils {
    /**
     * Loads url, sent with referer as its Referer when there is one.
     */
    fun loadPage(webView: WebView, referer: String, url: String) {
        webView.loadUrl(url, if (referer.isEmpty()) emptyMap() else mapOf("Referer" to referer))
    }
}

fun WebView.loadWebPage(referer: String, url: String) = WebViewUtils.loadPage(this, referer, url)
