/*
 * Robolectric tests of the media list screen, filled from szzd.json through AppRepository, with
 * MediaDataStore.playbackConfig set to the path found for browsing. The tests check that the rows
 * show each group's header followed by its items, that a tap starts the media player with the
 * item's URL and a joined title, and that the download button sends a FileInfo to the download
 * service. They also check that an empty store ends the screen with result 6. list() gives the
 * RecyclerView a fixed size and lays it out, so that row views exist to be read.
 */
package org.dravenex.szmj.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.common.AppRepository
import app.download.event.FileInfo
import app.media.MediaDataStore
import app.net.BridgePathManager
import app.net.ScanPurpose
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.s112.szmj.R
import testing.StandIn
import testing.TestData

@RunWith(RobolectricTestRunner::class)
class ZxyyActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.use(app)
        StandIn.channelOpen(1, true)
        StandIn.channelOpen(2, true)
        StandIn.write("szzd.json", TestData.szzdJson())
        TestData.clearStore()
        // The store is filled from the file just written, after clearStore emptied it.
        runBlocking { AppRepository.refreshSzzdData() }
        // The download address is built on this path, which is why the expected downUrl starts
        // with channel 1's address.
        MediaDataStore.playbackConfig = BridgePathManager.getInstance().getPathForPurpose(ScanPurpose.FOR_BROWSER)
    }

    private fun list(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
        // Without a measure and a layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        measure(0, 0)
        layout(0, 0, 1000, 4000)
    }

    private fun row(activity: Activity, position: Int) = list(activity).findViewHolderForAdapterPosition(position)!!.itemView

    private fun texts(activity: Activity, position: Int): List<String> {
        val view = row(activity, position)
        // A header row is a single TextView, and an item row holds a title and a subtitle.
        return if (view is TextView) listOf(view.text.toString())
        else listOf(R.id.title, R.id.subtitle).map { view.findViewById<TextView>(it)!!.text.toString() }
    }

    @Test
    fun theListShowsEachGroupUnderItsHeader() {
        val activity = Robolectric.buildActivity(ZxyyActivity::class.java).setup().get()

        // Two headers plus three items give five rows.
        assertEquals(5, list(activity).adapter!!.itemCount)
        assertEquals(
            listOf(listOf("■ 组一"), listOf("视频一", "第一集"), listOf("视频一", "第二集"), listOf("■ 组二"), listOf("视频二", "第一集")),
            (0 until 5).map { texts(activity, it) }
        )
    }

    @Test
    fun aRowTapStartsThePlayerWithTheItemsUrlAndTitle() {
        val activity = Robolectric.buildActivity(ZxyyActivity::class.java).setup().get()

        // Row 2 is the second episode of the first video.
        row(activity, 2).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerZxMediaActivity::class.java.name, intent.component!!.className)
        assertEquals("video/a2.mp4", intent.getStringExtra("MediaUrl"))
        // The player's title is the title and the subtitle joined by a space.
        assertEquals("视频一 第二集", intent.getStringExtra("MediaTitle"))
    }

    @Test
    fun theDownloadButtonHandsTheItemsLinkOnTheChannelToTheDownloadService() {
        val activity = Robolectric.buildActivity(ZxyyActivity::class.java).setup().get()

        row(activity, 1).findViewById<TextView>(R.id.download)!!.performClick()
        // The user's part on Android 10 and later: a folder is picked each time the screen asks.
        var service: Intent? = null
        // Each round idles the looper, confirms an open dialog, answers a folder request with the
        // Download tree and keeps the first service started; ten rounds cover however many times
        // the screen asks.
        repeat(10) {
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
            if (dialog?.isShowing == true) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(activity).nextStartedActivityForResult?.let {
                shadowOf(activity).receiveResult(
                    it.intent, Activity.RESULT_OK,
                    Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload"))
                )
            }
            service = service ?: shadowOf(app).nextStartedService
        }

        val file = service!!.getParcelableExtra<FileInfo>("Key_Download_File_Info")!!
        // The link uses the browsing path's address from setUp.
        assertEquals(StandIn.channel(1) + "/v1.0/a1.mp4", file.downUrl)
        // The file name joins the title and the subtitle with an underscore, and the file is
        // placed in szmj_app under the cache directory.
        assertEquals(File(app.cacheDir, "szmj_app/视频一_第一集.mp4").path, file.filePath)
    }

    @Test
    fun withNothingToListTheScreenAnswersSix() {
        TestData.clearStore()
        // With an empty store there is nothing to list, so the screen finishes at once with result
        // 6.
        val activity = Robolectric.buildActivity(ZxyyActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals(6, shadowOf(activity).resultCode)
    }
}
