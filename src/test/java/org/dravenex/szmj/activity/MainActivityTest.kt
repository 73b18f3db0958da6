/*
 * Robolectric tests of the home screen: it loads the channel page into its web view, fills
 * MediaDataStore from szzd.json, and opens the drawer's screens. Each test builds MainActivity
 * through setup() and reads the loaded URL from the web view's shadow. It reads the load outcome
 * from MainActivityViewModel.resultLiveData. Because the page load and the data load finish
 * separately, each test waits for the signals it needs before asserting.
 */
package org.dravenex.szmj.activity

import androidx.lifecycle.ViewModelProvider
import app.media.MediaDataStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.s112.szmj.R
import testing.StandIn
import testing.TestData
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        StandIn.use(RuntimeEnvironment.getApplication())
        // Channel 1 is opened with false and channel 2 with true, and the first test expects
        // channel 2's address, so the page follows the channel opened with true.
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, true)
        // The store is emptied so that any data a test sees comes from the activity's own load.
        TestData.clearStore()
    }

    @Test
    fun homeScreenLoadsTheDataAndTheChannelPage() {
        StandIn.write("szzd.json", TestData.szzdJson())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.binding.appBarMain.webView)
        val model = ViewModelProvider(activity).get(MainActivityViewModel::class.java)

        // Both signals are awaited because the URL and the success flag arrive separately, and
        // asserting after only one could race the other.
        waitUntil { webView.lastLoadedUrl != null && model.resultLiveData.value == true }

        assertEquals(StandIn.channel(2), webView.lastLoadedUrl)
        assertEquals(StandIn.channel(2), MediaDataStore.playbackConfig!!.pathUrl)
        assertTrue(MediaDataStore.hasXtr())
        assertTrue(MediaDataStore.hasExtraItems())
    }

    @Test
    fun aFailedLoadPostsNoSuccess() {
        // Without the data file the channel page still loads, but the data load fails.
        File(StandIn.root, "szzd.json").delete()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val webView = shadowOf(controller.get().binding.appBarMain.webView)

        waitUntil { webView.lastLoadedUrl != null }
        // The pause and the idle give a late post time to land, so the null check shows that a
        // failure posts nothing, not even false.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()

        assertFalse(MediaDataStore.isDataValid())
        val model = ViewModelProvider(controller.get()).get(MainActivityViewModel::class.java)
        assertNull(model.resultLiveData.value)
    }

    @Test
    fun theDrawerStartsItsScreensAndAScreenWithoutDataMakesItLoadAgain() {
        StandIn.write("szzd.json", TestData.szzdJson())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.binding.navigationView.menu
        val model = ViewModelProvider(activity).get(MainActivityViewModel::class.java)
        waitUntil { model.resultLiveData.value == true }

        menu.performIdentifierAction(R.id.nav_live_tv, 0)
        val liveTv = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PlayerZb1Activity::class.java.name, liveTv.intent.component!!.className)
        // The store is emptied before the screen answers RESULT_NO_DATA, so hasXtr turning true
        // can only come from the reload that this result starts.
        TestData.clearStore()
        shadowOf(activity).receiveResult(liveTv.intent, MainActivity.RESULT_NO_DATA, null)
        waitUntil { MediaDataStore.hasXtr() }

        menu.performIdentifierAction(R.id.nav_settings, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        menu.performIdentifierAction(R.id.nav_bookmarks, 0)
        val bookmarks = shadowOf(activity).nextStartedActivity
        assertEquals(BookmarksActivity::class.java.name, bookmarks.component!!.className)
        // The bookmarks screen must get a non-empty path extra.
        assertTrue(bookmarks.getStringExtra("path")!!.isNotEmpty())
        menu.performIdentifierAction(R.id.nav_web_version, 0)
        assertEquals(SzmjWebVersionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
