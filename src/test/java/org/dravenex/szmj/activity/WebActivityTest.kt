/*
 * Robolectric tests of the in-app browser, started the way the QR dialog starts it: with a title
 * and a list of URLs, each encoded by LinkUtils.encodeBase64Twice. The tests check that the first
 * URL is loaded and the next one is tried only when the page source handed back through the
 * jsFunctions bridge is recognised as a server error page. They also check that video links open
 * the web-video player, that a picked file is shared as a content URI, and that closing the
 * browser leaves the app's own files in place.
 */
package org.dravenex.szmj.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.common.LinkUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import org.s112.szmj.R
import testing.StandIn
import testing.freshFileProvider
import testing.pageRequest
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Two pages on different paths, so a move from the first to the second can be seen in the
     * loaded URL.
     */
    private val first = StandIn.url("p1/index.html")
    private val second = StandIn.url("p2/index.html")

    @Before
    fun setUp() {
        StandIn.use(app)
    }

    /**
     * The in-app browser as the QR dialog starts it, on an encoded URL list.
     */
    private fun open(vararg urls: String): WebActivity = build(*urls).get()

    private fun build(vararg urls: String): ActivityController<WebActivity> {
        val intent = Intent(app, WebActivity::class.java)
            .putExtra("EXTRA_TITLE", "动态网")
            .putStringArrayListExtra("EXTRA_URLS", ArrayList(urls.map { LinkUtils.encodeBase64Twice(it) }))
        // Created only: each resume runs a script on the page, which would hide the page's URL.
        return Robolectric.buildActivity(WebActivity::class.java, intent).create()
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

        // A page titled "Error pages" that mentions the host must not trigger a move to the next
        // URL.
        pageSource(activity, "<head><title>Error pages</title></head><body>$host</body>")
        // The sleep and the idle wait give any switch time to happen before the check that none
        // did.
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(first, shadow.lastLoadedUrl)

        // A 404 page from nginx that names the host counts as an error page, so the browser moves
        // to the second URL.
        pageSource(activity, "<head><title>404 Not Found</title></head><body>nginx at $host</body>")
        waitUntil { shadow.lastLoadedUrl == second }
    }

    @Test
    fun aVideoLinkOnThePageOpensTheWebVideoPlayer() {
        val activity = open(first)
        val view = webView(activity)
        val link = StandIn.url("p1/live/index.m3u8")
        val request = pageRequest(link)
        // The m3u8 link is passed to the client as if the page had navigated to it.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerWebVideoActivity::class.java.name, started.component!!.className)
        // The player gets the link unchanged as VideoUrl.
        assertEquals(link, started.getStringExtra("VideoUrl"))
    }

    @Test
    fun aFilePickedToShareLeavesAsAContentUri() {
        freshFileProvider()
        val file = File(Environment.getExternalStorageDirectory(), "share.txt").apply { writeText("分享") }
        val activity = open(first)
        shadowOf(activity).clickMenuItem(R.id.action_share_others)

        // The user's part: a folder for the app's files, if asked, then the file in the picker.
        var chooser: Intent? = null
        // Each round idles the looper, then confirms any open dialog, answers a pending request
        // and records a chooser once it appears; ten rounds give the flow room to go through all
        // its steps.
        repeat(10) {
            ShadowLooper.idleMainLooper()
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            shadowOf(activity).nextStartedActivityForResult?.let {
                // A folder request is answered with the Download tree, and any other request is
                // answered as the file picker with the file's folder, ending in a separator, and
                // its name.
                val result = if (it.intent.action == Intent.ACTION_OPEN_DOCUMENT_TREE)
                    Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload"))
                else Intent().putExtra(ExFilePicker.EXTRA_RESULT, ExFilePickerResult(file.parent + File.separator, listOf(file.name)))
                shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, result)
            }
            shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.let { chooser = it }
        }

        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared stream must be a content URI, not a file path.
        assertEquals("content", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    @Test
    fun closingTheBrowserKeepsTheAppsOwnFiles() {
        // A file under the app's files directory must survive the browser's destroy.
        val kept = File(app.filesDir, "qrcode/qr-1.jpg").apply { parentFile!!.mkdirs(); writeText("qr") }
        build(first).destroy()

        assertTrue(kept.exists())
    }
}
