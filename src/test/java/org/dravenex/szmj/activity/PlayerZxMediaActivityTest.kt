/*
 * Robolectric tests of the on-demand media player. They cover how a saved playback position is
 * resumed and written back through MyApp.dbHandler, how a missing item is reported, how a path
 * switch keeps the position, and that the orientation sensor is released. setUp writes the same
 * 300 s playlist under both paths p1 and p2, so playback works whichever path is chosen. The
 * activity gets a relative MediaUrl, and that relative URL is the key the saved rows are found by.
 */
package org.dravenex.szmj.activity

import android.app.Activity
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.KeyEvent
import app.model.Playback
import app.net.BridgePathManager
import app.store.PlaybackVideoData
import com.google.android.exoplayer2.C
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.exoplayer.ui.ExoVideoView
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.s112.szmj.R
import testing.StandIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PlayerZxMediaActivityTest {

    @Before
    fun setUp() {
        StandIn.use(RuntimeEnvironment.getApplication())
        StandIn.channelOpen(1, true)
        StandIn.channelOpen(2, true)
        // The path search starts afresh for each test.
        BridgePathManager.getInstance().reset()
        // 30 segments of 10 s make a closed 300 s programme that the player can seek in.
        val segments = (0 until 30).joinToString("") { "#EXTINF:10.0,\nseg$it.ts\n" }
        for (path in listOf("p1", "p2")) {
            StandIn.write("$path/video/talk.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n$segments#EXT-X-ENDLIST\n")
        }
    }

    private fun start(url: String): ActivityController<PlayerZxMediaActivity> =
        Robolectric.buildActivity(
            PlayerZxMediaActivity::class.java,
            Intent().putExtra("MediaPlayType", 0).putExtra("MediaType", 0)
                .putExtra("MediaTitle", "讲座 第一集").putExtra("MediaUrl", url)
        ).setup()

    private fun videoView(activity: Activity) = activity.findViewById<ExoVideoView>(R.id.videoView)!!

    @Test
    fun theItemResumesAtItsSavedPositionAndANewPositionIsSaved() {
        // A saved row at 60000 ms should make playback start there.
        MyApp.dbHandler.insert(PlaybackVideoData(Playback(title = "讲座 第一集", url = "video/talk.m3u8", position = 60000)))
        val controller = start("video/talk.m3u8")
        val view = videoView(controller.get())

        waitUntil { view.player?.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/video/talk.m3u8") }
        assertEquals(60000L, view.player!!.currentPosition)

        // A seek needs the duration, so the key is sent only once the duration is known.
        waitUntil { view.player!!.duration != C.TIME_UNSET }
        // DPAD_RIGHT moves playback from 60000 to 75000 ms, a 15 s step, and the new position must
        // be saved under the same URL.
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        waitUntil { MyApp.dbHandler.findPlaybackByUrl("video/talk.m3u8", false)!!.position == 75000L }
        // After a full teardown, the next start can only get 75000 from the database.
        controller.pause().stop().destroy()

        val again = videoView(start("video/talk.m3u8").get())
        waitUntil { again.player?.currentMediaItem != null }
        assertEquals(75000L, again.player!!.currentPosition)
    }

    @Test
    fun anItemThatIsGoneIsReportedAndTheRowIsKeptForIt() {
        // The item does not exist on the path, so the player shows a dialog.
        start("video/gone.mp4")

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A row for the URL still exists, with position 0.
        assertEquals(0L, MyApp.dbHandler.findPlaybackByUrl("video/gone.mp4", false)!!.position)
    }

    @Test
    fun aPathSwitchResumesWhereThePlaybackGotTo() {
        MyApp.dbHandler.insert(PlaybackVideoData(Playback(title = "讲座 第一集", url = "video/talk.m3u8", position = 60000)))
        val activity = start("video/talk.m3u8").get()
        val view = videoView(activity)
        waitUntil { view.player?.duration?.let { it != C.TIME_UNSET } == true }
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        waitUntil { MyApp.dbHandler.findPlaybackByUrl("video/talk.m3u8", false)!!.position == 75000L }

        // Three quick taps on the picture switch to another path.
        val picture = activity.findViewById<View>(R.id.centerContentWrapper)!!
        // The current item is cleared at once by the taps and set again on the new path, at the
        // position reached before the switch.
        repeat(3) { picture.performClick() }
        assertNull(view.player!!.currentMediaItem)
        waitUntil { view.player!!.currentMediaItem != null }
        assertEquals(75000L, view.player!!.currentPosition)
    }

    @Test
    fun theOrientationSensorIsLetGoWithTheScreen() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!
        // An accelerometer is added so the activity has a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val controller = start("video/talk.m3u8")
        assertFalse(shadowOf(sensors).listeners.isEmpty())

        // Destroying the screen must unregister every sensor listener.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(sensors).listeners.isEmpty())
    }
}
