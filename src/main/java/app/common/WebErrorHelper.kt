/*
 * Replaces a WebView's content with a small inline HTML error page.
 */
package app.common

import android.webkit.WebView

object WebErrorHelper {
    /**
     * Shows a page telling the error in the WebView.
     */
    fun reportWebViewError(webView: WebView, errorCode: Int, description: String) {
        // errorCode appears in parentheses and description on the next line; both are inserted as
        // given.
        val html = "<html><head><title>网络错误</title>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" +
            "<body><p style=\"text-align:center\">网页加载出错（$errorCode）：<br/>$description</p></body></html>"
        // The MIME type and the encoding both name UTF-8 so the non-ASCII text renders correctly.
        webView.loadData(html, "text/html; charset=UTF-8", "utf-8")
    }

    fun loadErrorPage(webView: WebView, errorCode: Int, description: String) =
        reportWebViewError(webView, errorCode, description)
}
