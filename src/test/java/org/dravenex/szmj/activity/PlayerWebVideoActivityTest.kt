/*
 * Robolectric tests of the web-video player, fed links to files and playlists written through
 * StandIn. The tests cover how links are accepted, key and touch control, error and result
 * handling, and how horizontal and vertical drags on the picture seek, set the volume and set the
 * brightness. Links go through local() because a loopback address is refused. Drags are built from
 * single down, move and up events. Their lengths are derived from the display's density, so the
 * expected seek and level changes can be computed exactly.
 */
package org.dravenex.szmj.activity

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.media.AudioManager
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import org.dravenex.szmj.exoplayer.ui.ExoVideoViewForWebVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.s112.szmj.R
import testing.StandIn
import testing.mp3
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PlayerWebVideoActivityTest {
    /**
     * App-op code handed to the shadow AppOpsManager to deny or allow the right to change system
     * settings, which the brightness drags depend on.
     */
    private val OP_WRITE_SETTINGS = 23

    /** The web player refuses 127.0.0.1, so the stand-in is reached as localhost. */
    private fun local(path: String) = StandIn.url(path).replace("127.0.0.1", "localhost")

    /**
     * setup() runs the activity through create, start and resume, so the player is already
     * prepared when this returns.
     */
    private fun start(url: String, name: String = "片名"): ActivityController<PlayerWebVideoActivity> =
        Robolectric.buildActivity(
            PlayerWebVideoActivity::class.java,
            Intent().putExtra("VideoUrl", url).putExtra("VideoName", name).putExtra("PlayOriginalUrl", true)
        ).setup()

    private fun videoView(activity: Activity) = activity.findViewById<ExoVideoViewForWebVideo>(R.id.evvWebVideo)!!

    /** An HLS programme of 3725.6 s whose playlist gives the player a seekable timeline. */
    private fun hlsProgramme(): String {
        // 372 segments of 10 s plus one of 5.6 s give 3725.6 s, or 1 h 2 min 5.6 s, which the
        // end-time label shows as 1:02:06.
        val segments = (0 until 372).joinToString("") { "#EXTINF:10.0,\nseg$it.ts\n" } + "#EXTINF:5.6,\nseg372.ts\n"
        // The VOD type and ENDLIST close the playlist, so the player gets a known duration that it
        // can seek in.
        StandIn.write("video/vod.m3u8", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n$segments#EXT-X-ENDLIST\n")
        return local("video/vod.m3u8")
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // The down time and the event time are the same instant, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * There is only one move event, so the gesture sees the whole distance as a single step before
     * the release.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(view, MotionEvent.ACTION_MOVE, toX, toY)
        touch(view, MotionEvent.ACTION_UP, toX, toY)
    }

    @Test
    fun aLinkIsPreparedWithItsTitleAndKeysReachThePlayer() {
        val url = local("video/a.mp4")
        val activity = start(url).get()
        val player = videoView(activity).player!!

        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("片名", activity.findViewById<TextView>(R.id.displayName)!!.text.toString())
        assertTrue(player.playWhenReady)
        // The key goes to the video view, not to the player, so this checks that the view forwards
        // media keys.
        videoView(activity).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        assertFalse(player.playWhenReady)
    }

    @Test
    fun aLoopbackOrEmptyLinkIsRefused() {
        assertTrue(start(StandIn.url("video/a.mp4")).get().isFinishing)
        assertEquals("参数错误！", ShadowToast.getTextOfLatestToast())
        assertTrue(start("").get().isFinishing)
    }

    @Test
    fun aSideDragSeeksOnReleaseAndTheEndTimeShowsTheDuration() {
        val activity = start(hlsProgramme()).get()
        val player = videoView(activity).player!!
        val endTime = activity.findViewById<TextView>(R.id.endTime)!!
        // The seek scale needs the duration, so the drag waits until the duration is known and the
        // label shows it.
        waitUntil { player.duration != C.TIME_UNSET && endTime.text.toString() == "1:02:06" }

        val surface = activity.findViewById<View>(R.id.centerContentWrapper)!!
        // xdpi is pixels per inch, and dividing by 2.54 gives pixels per centimetre, so the drag
        // length does not depend on the density.
        val cm = activity.resources.displayMetrics.xdpi / 2.54f
        drag(surface, 10f, 200f, 10f + 4 * cm, 200f)

        // A 4 cm drag seeks 3000 + 600000 × (4 / 8)^4 = 40500 ms.
        assertEquals(40500.0, player.currentPosition.toDouble(), 5.0)
    }

    @Test
    fun verticalDragsOnTheRightSetTheVolumeAndOnTheLeftTheBrightness() {
        val activity = start(local("video/a.mp4")).get()
        val surface = activity.findViewById<View>(R.id.centerContentWrapper)!!
        val metrics = activity.resources.displayMetrics
        // Vertical drags are measured against the shorter side of the screen.
        val side = minOf(metrics.widthPixels, metrics.heightPixels).toFloat()
        val audio = activity.getSystemService(AudioManager::class.java)!!
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The volume starts at 0, so the result reflects the drag alone.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)

        val right = metrics.widthPixels * 0.9f
        // On the right tenth of the screen, a drag up by half the side (0.9 to 0.4) raises the
        // volume from 0 to half the maximum.
        drag(surface, right, side * 0.9f, right, side * 0.4f)
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Without the right to change settings the player asks for it first.
        val appOps = activity.getSystemService(AppOpsManager::class.java)!!
        shadowOf(appOps).setMode(OP_WRITE_SETTINGS, Process.myUid(), activity.packageName, AppOpsManager.MODE_ERRORED)
        val left = metrics.widthPixels * 0.1f
        drag(surface, left, side * 0.9f, left, side * 0.7f)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // -1 is the window's "no override" value, so a refused drag leaves the brightness alone
        // and shows the request dialog instead.
        assertEquals(-1f, activity.window.attributes.screenBrightness)

        shadowOf(appOps).setMode(OP_WRITE_SETTINGS, Process.myUid(), activity.packageName, AppOpsManager.MODE_ALLOWED)
        // Manual mode and a level of 102 give the player a known system brightness to start from.
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 102)
        // Focus is given back to the control view, as on return from the settings screen, before
        // the next drag.
        videoView(activity).controlView.onWindowFocusChanged(true)
        drag(surface, left, side * 0.9f, left, side * 0.7f)
        // From the system's 102 / 255 = 0.4, a fifth of the screen's side up adds 0.2.
        assertEquals(0.6f, activity.window.attributes.screenBrightness, 0.01f)
    }

    @Test
    fun aLoadErrorReachesThePlayersErrorHandling() {
        // The file does not exist, so loading fails; the long wait gives the player's error path
        // time to show its toast.
        start(local("video/missing.mp4"))

        waitUntil(20000) { ShadowToast.getTextOfLatestToast()?.startsWith("播放出错") == true }
    }

    @Test
    fun closingAfterPlaybackStartedAnswersOk() {
        // The tone file is written first, so the player can reach STATE_READY.
        StandIn.write("audio/tone.mp3", mp3(100))
        val activity = start(local("audio/tone.mp3")).get()
        waitUntil { videoView(activity).player!!.playbackState == Player.STATE_READY }

        // Finishing after playback reached READY must leave RESULT_OK for the caller.
        activity.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
