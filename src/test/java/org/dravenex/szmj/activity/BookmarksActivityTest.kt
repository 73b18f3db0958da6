/*
 * Runs BookmarksActivity under Robolectric with two bookmarks in the database and their pages
 * served on channel 2; channel 1 is closed. The tests press rows, menu items and dialog buttons,
 * idle the main looper wherever a fragment or dialog must appear, and then check both the list and
 * the database. The web view renders nothing here, so the tests call its client callbacks
 * themselves, as a loading page would.
 */
package org.dravenex.szmj.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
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
import org.robolectric.shadows.ShadowToast
import org.s112.szmj.R
import testing.StandIn
import testing.pageRequest
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class BookmarksActivityTest {
    private lateinit var controller: ActivityController<BookmarksActivity>
    /**
     * A getter rather than a stored value, so after controller.recreate() it returns the new
     * activity.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        StandIn.use(RuntimeEnvironment.getApplication())
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, true)
        StandIn.write("p2/a1", "<html><head><title>第一篇</title></head><body>一</body></html>")
        StandIn.write("p2/b2", "<html><head><title>第二篇</title></head><body>二</body></html>")
        MyApp.dbHandler.insert(BookmarkData(Bookmark(pageId = "a1", title = "第一篇", category = 14)))
        MyApp.dbHandler.insert(BookmarkData(Bookmark(pageId = "b2", title = "第二篇", category = 7)))
        // The path extra tells the activity which channel to load pages from; channel 2 is the
        // open one.
        controller = Robolectric.buildActivity(
            BookmarksActivity::class.java, Intent().putExtra("path", StandIn.channel(2))
        ).setup()
    }

    private fun list(): RecyclerView = activity.findViewById<RecyclerView>(R.id.list)!!.apply {
        measure(0, 0)
        layout(0, 0, 1000, 2000)
    }

    /**
     * Reads the adapter's data, so it needs no views and shows removals at once.
     */
    private fun titles() = (list().adapter as BookmarkRecyclerViewAdapter).values.map { it.title }

    /**
     * A row counts as checked when its check icon is visible; the row must be laid out, which
     * list() does.
     */
    private fun checked(position: Int) =
        (list().findViewHolderForAdapterPosition(position) as BookmarkRecyclerViewAdapter.ViewHolder).binding.checkIcon.visibility == View.VISIBLE

    /** Opens the bookmark at position in the reader, whose page the renderer has started. */
    private fun read(position: Int, pageId: String): WebView {
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Lets the fragment transaction started by the click run, so the reader fragment exists.
        ShadowLooper.idleMainLooper()
        val reader = activity.supportFragmentManager.fragments.last() as WebViewFragment
        val webView = reader.requireView().findViewById<WebView>(R.id.webView)!!
        // The reader loads the channel url plus "/" plus the pageId, and the test then reports the
        // start of that page itself.
        waitUntil { shadowOf(webView).lastLoadedUrl == StandIn.channel(2) + "/" + pageId }
        shadowOf(webView).webViewClient.onPageStarted(webView, StandIn.channel(2) + "/" + pageId, null)
        return webView
    }

    @Test
    fun theListShowsTheSavedBookmarksNewestFirst() {
        // b2 was inserted after a1, so it comes first.
        assertEquals(listOf("第二篇", "第一篇"), titles())
        assertEquals(2, list().adapter!!.itemCount)
    }

    @Test
    fun openingABookmarkLoadsItsPageOnTheChannelAndTheReaderRemovesIt() {
        // The page renderer's part: the page starts and tells its title.
        val webView = read(1, "a1")
        webView.webChromeClient!!.onReceivedTitle(webView, "第一篇")
        // On a page that is already saved, the bookmark action removes it, leaving one bookmark.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark)
        waitUntil { MyApp.dbHandler.getAllBookmarks().size == 1 }

        activity.onBackPressed()
        // After back, the list is shown again and has dropped the removed bookmark.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("第二篇"), titles())
        assertEquals(listOf("b2"), MyApp.dbHandler.getAllBookmarks().map { it.pageId })
    }

    @Test
    fun selectedBookmarksAreDeletedFromTheListAndTheDatabase() {
        list().findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // The long press starts a selection with row 0, and a plain click while selecting adds row
        // 1.
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("已选择2个书签", activity.title)

        shadowOf(activity).clickMenuItem(R.id.action_delete)
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling delivers the delete and the list update before the checks.
        ShadowLooper.idleMainLooper()

        assertTrue(titles().isEmpty())
        assertTrue(MyApp.dbHandler.getAllBookmarks().isEmpty())
    }

    @Test
    fun aSelectionWithNothingCheckedDeletesNothing() {
        val row = list().findViewHolderForAdapterPosition(0)!!.itemView
        row.performLongClick()
        // A click on the only selected row unchecks it, so the delete is confirmed with no ids and
        // both rows stay.
        row.performClick()

        shadowOf(activity).clickMenuItem(R.id.action_delete)
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(2, titles().size)
        assertEquals(2, MyApp.dbHandler.getAllBookmarks().size)
    }

    @Test
    fun addingAPageThatIsSavedAlreadyKeepsTheOtherBookmarks() {
        val webView = read(1, "a1")
        // A link on the page leads to the other saved page.
        val next = StandIn.channel(2) + "/b2"
        // Following the link moves the reader to b2, which is already saved, before the start and
        // title of that page are reported.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, pageRequest(next))
        shadowOf(webView).webViewClient.onPageStarted(webView, next, null)
        webView.webChromeClient!!.onReceivedTitle(webView, "第二篇")

        shadowOf(activity).clickMenuItem(R.id.action_bookmark)
        waitUntil { ShadowToast.getTextOfLatestToast() == "书签已经存在！" }
        // The count is taken after the first toast, so the next wait needs a new toast from the
        // second press.
        val toasts = ShadowToast.shownToastCount()
        shadowOf(activity).clickMenuItem(R.id.action_bookmark)
        waitUntil { ShadowToast.shownToastCount() > toasts }

        // Neither press removed a bookmark, so both ids remain.
        assertEquals(listOf("a1", "b2"), MyApp.dbHandler.getAllBookmarks().map { it.pageId }.sorted())
    }

    @Test
    fun aSecondLongPressLeavesOnlyThatRowSelected() {
        list().findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // A long press while selecting starts the selection over with that row instead of adding
        // to it.
        list().findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()

        assertEquals("已选择1个书签", activity.title)
        assertEquals(listOf(false, true), listOf(checked(0), checked(1)))
    }

    @Test
    fun afterRecreationBackLeavesTheSelection() {
        controller.recreate()
        // Selection works on the recreated activity just as on the first one.
        list().findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()

        // Back first ends the selection and restores the plain title, instead of leaving the
        // screen.
        activity.onBackPressed()
        assertEquals("书签", activity.title)
    }
}
