package org.dravenex.szmj.activity

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.common.LinkUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.s112.szmj.R
import testing.StandIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val first = StandIn.url("p1/index.html")
    private val second = StandIn.url("p2/index.html")

    @Before
    fun setUp() {
        StandIn.use(app)
    }

    /**
     * The in-app browser as the QR dialog starts it, on an encoded URL list.
     */
    private fun open(vararg urls: String): WebActivity {
        val intent = Intent(app, WebActivity::class.java)
            .putExtra("EXTRA_TITLE", "动态网")
            .putStringArrayListExtra("EXTRA_URLS", ArrayList(urls.map { LinkUtils.encodeBase64Twice(it) }))
        // Created only: each resume runs a script on the page, which would hide the page's URL.
        return Robolectric.buildActivity(WebActivity::class.java, intent).create().get()
    }

    private fun webView(activity: WebActivity): WebView = activity.findViewById(R.id.webView)!!

    /**
     * What the page's script hands the app: the page's source, through the bridge.
     */
    private fun pageSource(activity: WebActivity, html: String) =
        (shadowOf(webView(activity)).getJavascriptInterface("jsFunctions") as WebActivity.JsObject).showSource(html)

    @Test
    fun itLoadsTheFirstUrlAndMovesToTheNextPastAnErrorPageOnly() {
        val activity = open(first, second)
        val shadow = shadowOf(webView(activity))
        val host = Uri.parse(first).host
        assertEquals(first, shadow.lastLoadedUrl)

        pageSource(activity, "<head><title>Error pages</title></head><body>$host</body>")
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(first, shadow.lastLoadedUrl)

        pageSource(activity, "<head><title>404 Not Found</title></head><body>nginx at $host</body>")
        waitUntil { shadow.lastLoadedUrl == second }
    }

    @Test
    fun aVideoLinkOnThePageOpensTheWebVideoPlayer() {
        val activity = open(first)
        val view = webView(activity)
        val link = StandIn.url("p1/live/index.m3u8")
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerWebVideoActivity::class.java.name, started.component!!.className)
        assertEquals(link, started.getStringExtra("VideoUrl"))
    }
}
