package org.dravenex.szmj.activity

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.model.Bookmark
import app.store.BookmarkData
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.adapter.BookmarkRecyclerViewAdapter
import org.dravenex.szmj.fragment.WebViewFragment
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
import org.s112.szmj.R
import testing.StandIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class BookmarksActivityTest {
    private lateinit var controller: ActivityController<BookmarksActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        StandIn.use(RuntimeEnvironment.getApplication())
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, true)
        StandIn.write("p2/a1", "<html><head><title>第一篇</title></head><body>一</body></html>")
        StandIn.write("p2/b2", "<html><head><title>第二篇</title></head><body>二</body></html>")
        MyApp.dbHandler.insert2(BookmarkData(Bookmark(pageId = "a1", title = "第一篇", category = 14)))
        MyApp.dbHandler.insert2(BookmarkData(Bookmark(pageId = "b2", title = "第二篇", category = 7)))
        controller = Robolectric.buildActivity(
            BookmarksActivity::class.java, Intent().putExtra("path", StandIn.channel(2))
        ).setup()
    }

    private fun list(): RecyclerView = activity.findViewById<RecyclerView>(R.id.list)!!.apply {
        measure(0, 0)
        layout(0, 0, 1000, 2000)
    }

    private fun titles() = (list().adapter as BookmarkRecyclerViewAdapter).values.map { it.title }

    @Test
    fun theListShowsTheSavedBookmarksNewestFirst() {
        assertEquals(listOf("第二篇", "第一篇"), titles())
        assertEquals(2, list().adapter!!.itemCount)
    }

    @Test
    fun openingABookmarkLoadsItsPageOnTheChannelAndTheReaderRemovesIt() {
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val reader = activity.supportFragmentManager.fragments.last() as WebViewFragment
        val webView = reader.requireView().findViewById<android.webkit.WebView>(R.id.webView)!!

        waitUntil { shadowOf(webView).lastLoadedUrl == StandIn.channel(2) + "/a1" }

        // The page renderer's part: the page starts and tells its title.
        shadowOf(webView).webViewClient.onPageStarted(webView, StandIn.channel(2) + "/a1", null)
        webView.webChromeClient!!.onReceivedTitle(webView, "第一篇")
        shadowOf(activity).clickMenuItem(R.id.action_bookmark)
        waitUntil { MyApp.dbHandler.getAllBookmarks().size == 1 }

        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("第二篇"), titles())
        assertEquals(listOf("b2"), MyApp.dbHandler.getAllBookmarks().map { it.pageId })
    }

    @Test
    fun selectedBookmarksAreDeletedFromTheListAndTheDatabase() {
        list().findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("已选择2个书签", activity.title)

        shadowOf(activity).clickMenuItem(R.id.action_delete)
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(titles().isEmpty())
        assertTrue(MyApp.dbHandler.getAllBookmarks().isEmpty())
    }

    @Test
    fun aSelectionWithNothingCheckedDeletesNothing() {
        val row = list().findViewHolderForAdapterPosition(0)!!.itemView
        row.performLongClick()
        row.performClick()

        shadowOf(activity).clickMenuItem(R.id.action_delete)
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(2, titles().size)
        assertEquals(2, MyApp.dbHandler.getAllBookmarks().size)
    }
}
