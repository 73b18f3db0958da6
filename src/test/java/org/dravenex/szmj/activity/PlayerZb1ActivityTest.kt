/*
 * Robolectric tests of the live-channel player, built on the channel data from szzd.json. Before
 * each test the data is read into the store and the path search is reset. The tests check that the
 * first channel plays on the first path with the current programme, that menu choices of
 * resolution and channel are played and restored on a new start, that a failing stream moves to
 * the next path, and that missing data ends the screen with result 6. playing() reads the URI of
 * the player's current item, which is null until an item is set.
 */
package org.dravenex.szmj.activity

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import app.common.AppRepository
import app.common.DateUtils
import app.media.MediaDataStore
import app.net.BridgePathManager
import kotlinx.coroutines.runBlocking
import org.dravenex.szmj.bean.szzd.SzzdData
import org.dravenex.szmj.bean.szzd.Xtr
import org.dravenex.szmj.exoplayer.ui.ExoVideoView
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
import org.s112.szmj.R
import testing.StandIn
import testing.TestData
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PlayerZb1ActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.use(app)
        // Both channels are opened, so a path can be found on either.
        StandIn.channelOpen(1, true)
        StandIn.channelOpen(2, true)
        StandIn.write("szzd.json", TestData.szzdJson())
        TestData.clearStore()
        // The store is filled from the file just written, after clearStore emptied it, so the
        // screen sees only the test data.
        runBlocking { AppRepository.refreshSzzdData() }
        // The path search starts afresh, so the first path found is channel 1 in every test.
        BridgePathManager.getInstance().reset()
    }

    private fun start(): ActivityController<PlayerZb1Activity> =
        Robolectric.buildActivity(PlayerZb1Activity::class.java).setup()

    private fun playing(activity: Activity): String? =
        activity.findViewById<ExoVideoView>(R.id.videoView)!!.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /** Opens a menu of the controls and picks its item at index. */
    private fun choose(activity: Activity, opener: Int, index: Int) {
        activity.findViewById<TextView>(opener)!!.performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        menu.getChildAt(index).performClick()
    }

    @Test
    fun theFirstChannelPlaysOnTheFoundPathWithTodaysProgramme() {
        val activity = start().get()

        // The stream plays on the first channel's path.
        waitUntil { playing(activity) == StandIn.channel(1) + "/tv/one.m3u8" }
        assertEquals("频道一", text(activity, R.id.displayName))
        // The expected current and next programmes depend on the clock, so at or after 23:59 the
        // expected names move one slot later.
        val lateEvening = DateUtils.formatNow(DateUtils.getTimeFormat()) >= "23:59"
        assertEquals(if (lateEvening) "一台晚间" else "一台早间", text(activity, R.id.programName))
        assertEquals("下一节目：" + if (lateEvening) "一台次日" else "一台晚间", text(activity, R.id.nextProgramName))
    }

    @Test
    fun menuChoicesPlayAndAreRestoredOnTheNextStart() {
        val controller = start()
        val activity = controller.get()
        waitUntil { playing(activity)?.endsWith("/tv/one.m3u8") == true }

        // Item 1 of the resolution menu is SD, which switches to the one-sd stream.
        choose(activity, R.id.tvResolution, 1)
        waitUntil { playing(activity)?.endsWith("/tv/one-sd.m3u8") == true }
        choose(activity, R.id.displayName, 1)
        waitUntil { playing(activity)?.endsWith("/tv/two.m3u8") == true }
        // The screen is torn down completely, so the next start can only get the choices from what
        // was saved.
        controller.pause().stop().destroy()

        val again = start().get()
        waitUntil { playing(again)?.endsWith("/tv/two.m3u8") == true }
        assertEquals("频道二", text(again, R.id.displayName))
        // Going back to channel one keeps SD, so the resolution choice outlives both the channel
        // change and the restart.
        choose(again, R.id.displayName, 0)
        waitUntil { playing(again)?.endsWith("/tv/one-sd.m3u8") == true }
        assertEquals("SD", text(again, R.id.tvResolution))
    }

    @Test
    fun aPlaybackErrorMovesToTheNextPath() {
        val activity = start().get()
        waitUntil { playing(activity) == StandIn.channel(1) + "/tv/one.m3u8" }

        // The stream is missing on the first path: the player reloads once, then switches.
        waitUntil(60000) { playing(activity) == StandIn.channel(2) + "/tv/one.m3u8" }
    }

    @Test
    fun withoutChannelDataTheScreenAnswersSix() {
        // After clearing the store there is nothing to play, so the screen finishes at once with
        // result 6.
        TestData.clearStore()
        val activity = start().get()

        assertTrue(activity.isFinishing)
        assertEquals(6, shadowOf(activity).resultCode)

        // A channel without a playlist is no channel to play either.
        MediaDataStore.setSzzdData(SzzdData(xtr = listOf(Xtr("频道一", 0, emptyList(), null))))
        val again = start().get()
        assertTrue(again.isFinishing)
        assertEquals(6, shadowOf(again).resultCode)
    }
}
