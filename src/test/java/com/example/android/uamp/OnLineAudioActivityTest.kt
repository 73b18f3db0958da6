/*
 * Drives the online-audio screen end to end under Robolectric. The home drawer opens the screen, a
 * category and then a track are picked, and the test talks to the running MusicService through a
 * MediaControllerCompat on its session token. Each test first serves the mp3 files and listing
 * data on both channels and clears the store, the path manager and the session link, so no saved
 * playback or checked path leaks from an earlier test.
 */
package com.example.android.uamp

import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import app.model.Playback
import app.net.BridgePathManager
import app.store.PlaybackAudioData
import com.example.android.uamp.media.MusicService
import media.connection.MusicServiceConnection
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.activity.MainActivity
import org.dravenex.szmj.activity.MainActivityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.s112.szmj.R
import testing.LinkedMediaController
import testing.LinkedMediaSession
import testing.LinkedTransportControls
import testing.SessionLink
import testing.StandIn
import testing.TestData
import testing.mp3
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LinkedMediaSession::class, LinkedMediaController::class, LinkedTransportControls::class])
class OnLineAudioActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built by hand in setUp and reached through the bind set up there; the tests read its session
     * token.
     */
    private lateinit var service: MusicService

    @Before
    fun setUp() {
        StandIn.use(app)
        StandIn.channelOpen(1, true)
        StandIn.channelOpen(2, true)
        for (path in listOf("p1", "p2")) {
            // Every track is written under both p1 and p2, so whichever channel path is chosen
            // serves the same files.
            for (name in listOf("soh1", "mh1", "k01")) StandIn.write("$path/audio/$name.mp3", mp3(200))
        }
        StandIn.write("szzd.json", TestData.szzdJson())
        TestData.clearStore()
        // The path manager is a process-wide singleton, so paths checked in an earlier test are
        // cleared here.
        BridgePathManager.getInstance().reset()
        SessionLink.reset()
        // One connection per process: each test starts with a new one, as a new process would.
        MusicServiceConnection::class.java.getDeclaredField("connection").apply { isAccessible = true }.set(null, null)
        // The system's part: it starts MusicService when the app's browser binds to it.
        service = Robolectric.buildService(MusicService::class.java).create().get()
        val bind = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
        // Robolectric does not start services on bind, so this makes any bind to MusicService get
        // the binder of the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), service.onBind(bind))
    }

    /**
     * Measuring and laying out the list makes it create view holders;
     * findViewHolderForAdapterPosition returns null for rows not laid out, so the 3000-pixel
     * height leaves room for every row.
     */
    private fun rows(activity: OnLineAudioActivity): RecyclerView =
        activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.requireView().findViewById<RecyclerView>(R.id.list)!!.apply {
            measure(0, 0)
            layout(0, 0, 1000, 3000)
        }

    /**
     * Reads the title of every row, so a !! fails unless rows() has laid all of them out.
     */
    private fun titles(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title)!!.text.toString() }

    /**
     * Opens the audio screen from the home drawer and the 明慧广播 list on it.
     */
    private fun openRadioList(): OnLineAudioActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home drawer is used only after the view model reports the data load as done.
        waitUntil { ViewModelProvider(home).get(MainActivityViewModel::class.java).resultLiveData.value == true }
        home.binding.navigationView.menu.performIdentifierAction(R.id.nav_audio, 0)
        // Robolectric records a started activity instead of launching it, so the intent is taken
        // from the shadow and the activity is built from it by hand.
        val started = shadowOf(home).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(OnLineAudioActivity::class.java, started).setup().get()
        waitUntil { rows(activity).adapter?.itemCount == 3 }
        val categories = rows(activity)
        // Both sides are sorted, since only the set of categories is checked and not their order.
        assertEquals(listOf("希望之声", "明慧广播", "讲座").sorted(), titles(categories).sorted())

        categories.findViewHolderForAdapterPosition(titles(categories).indexOf("明慧广播"))!!.itemView.performClick()
        // The track list is pushed onto the back stack over the categories, hence one back-stack
        // entry and one row.
        waitUntil { activity.supportFragmentManager.backStackEntryCount == 1 && rows(activity).adapter?.itemCount == 1 }
        assertEquals(listOf("明慧广播一"), titles(rows(activity)))
        return activity
    }

    private fun playTrack(activity: OnLineAudioActivity, saved: Playback): MediaControllerCompat {
        // The saved row must be in the database before the click, so the service can find its
        // position when the track starts.
        MyApp.dbHandler.insert(PlaybackAudioData(saved))
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        // The wait ends only once the service reaches STATE_PLAYING; the metadata is then checked
        // to be the clicked track's.
        waitUntil { controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("明慧广播一", controller.metadata.description.title.toString())
        return controller
    }

    @Test
    fun aTrackPlaysFromItsSavedPositionAndPauseAndSeekReachThePlayerAndAreSaved() {
        val activity = openRadioList()
        val controller = playTrack(activity, Playback(title = "明慧广播一", url = "audio/mh1.mp3", duration = 60000, position = 1500))
        // A position of at least 1500 shows that playback resumed from the saved position instead
        // of from zero.
        assertTrue(controller.playbackState.position >= 1500)

        val bar = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.requireView()
        waitUntil { bar.findViewById<TextView>(R.id.titleText)!!.text.toString() == "明慧广播一" }
        bar.findViewById<View>(R.id.playPauseButton)!!.performClick()
        waitUntil { controller.playbackState?.state == PlaybackStateCompat.STATE_PAUSED }
        val paused = controller.playbackState.position
        // The paused position must be written back to the playback row, which is read here through
        // the one-argument findPlaybackByUrl.
        waitUntil { MyApp.dbHandler.findPlaybackByUrl("audio/mh1.mp3")!!.position == paused }

        val seekBar = bar.findViewById<SeekBar>(R.id.seekBar)!!
        seekBar.progress = 50
        // The shadow does not deliver a drag, so progress 50 is set and the stop-tracking callback
        // is called by hand.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        // Progress 50 is expected to seek to half the duration the metadata reports; for example,
        // 60000 would give 30000.
        val half = controller.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 2
        waitUntil { controller.playbackState.position == half }
        waitUntil { MyApp.dbHandler.findPlaybackByUrl("audio/mh1.mp3")!!.position == half }
    }

    @Test
    fun aTrackPlayedToTheEndStartsAgainFromTheBeginning() {
        val controller = playTrack(openRadioList(), Playback(title = "明慧广播一", url = "audio/mh1.mp3", duration = 60000, position = 60000))
        // A saved position equal to the duration counts as finished, so playback restarts near
        // zero, below 1500.
        assertTrue(controller.playbackState.position < 1500)
    }
}
