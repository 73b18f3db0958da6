package org.dravenex.szmj.activity

import android.content.DialogInterface
import android.net.Uri
import android.webkit.WebView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.s112.szmj.R
import testing.pageRequest
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class SzmjWebVersionActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val folder = File(app.cacheDir, "szmj_web")

    @Before
    fun setUp() {
        folder.deleteRecursively()
    }

    /**
     * The activity is only created, so the load done in onCreate can be checked before anything
     * later runs.
     */
    private fun open(): SzmjWebVersionActivity =
        Robolectric.buildActivity(SzmjWebVersionActivity::class.java, SzmjWebVersionActivity.createIntent(app, false))
            .create().get()

    @Test
    fun theOfflinePageLoadsWithItsRefreshLinkAndTheLinkLoadsItAgain() {
        folder.mkdirs()
        // The page holds a body click handler and a reload link, so the test can see which handler
        // the copy rewrites and which it keeps.
        File(folder, "index.html").writeText("<html><body onClick=\"track()\"><nav><a onClick=\"location.reload()\">刷新</a></nav></body></html>")
        val activity = open()
        val view = activity.findViewById<WebView>(R.id.webView)!!
        val shadow = shadowOf(view)
        // The loaded page is the rewritten copy, not index.html.
        val page = Uri.fromFile(File(folder, "index_bak.html")).toString()
        assertEquals(page, shadow.lastLoadedUrl)
        val backup = File(folder, "index_bak.html").readText()
        assertTrue(backup.contains("function refreshByAndroid()") && backup.contains("onClick=\"refreshByAndroid()\""))
        assertTrue(backup.contains("<body onClick=\"track()\">"))
        // The page's scripts read no other file and reach no other origin.
        assertFalse(view.settings.allowFileAccessFromFileURLs || view.settings.allowUniversalAccessFromFileURLs)

        // A blank page is loaded first, so the URL asserted below can only come from the
        // intercepted refresh.
        view.loadUrl("about:blank")
        val refresh = pageRequest("js://webview?arg=1")
        // The refresh link must be consumed by the client (true) and must load the copy again.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(view, refresh))
        assertEquals(page, shadow.lastLoadedUrl)
    }

    @Test
    fun withoutTheOfflinePageItSaysSoAndCloses() {
        val activity = open()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The positive button starts the close, and the wait covers any posted step before
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }
}
