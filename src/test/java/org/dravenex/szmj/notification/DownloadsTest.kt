/*
 * Runs downloads end to end. The main activity asks for one, and the test confirms its dialog,
 * answers the folder picker and starts DownloadServiceWithRemoteView2 with the intent the activity
 * sent. It then waits for Registry.events to hold the outcome under the URL. Pause and cancel go
 * through the notification's broadcast, and resume goes through its content intent.
 */
package org.dravenex.szmj.notification

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.download.event.CancelDownloadEvent
import app.download.event.FailureDownloadEvent
import app.download.event.FileInfo
import app.download.event.PauseDownloadEvent
import app.download.event.SuccessDownloadEvent
import app.registry.Registry
import java.io.File
import kotlin.random.Random
import org.dravenex.szmj.activity.MainActivity
import org.dravenex.szmj.notification.service.DownloadServiceWithRemoteView2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testing.SlowServer
import testing.StandIn
import testing.TestData
import testing.freshFileProvider
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Null until the first startService; later starts reuse it, so one service instance runs every
     * download of a test.
     */
    private var service: ServiceController<DownloadServiceWithRemoteView2>? = null

    @Before
    fun setUp() {
        StandIn.use(app)
        StandIn.channelOpen(1, false)
        StandIn.channelOpen(2, true)
        StandIn.write("szzd.json", TestData.szzdJson())
        TestData.clearStore()
        // Registry.events is read statically and keeps outcomes by URL, so it is emptied before
        // the activity starts.
        Registry.events.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The tests read each downloaded file here, in the cache folder, and not in the folder the
     * picker returned.
     */
    private fun target(name: String) = File(app.cacheDir, "szmj_app/$name")

    private fun clickYes() {
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The user's part on Android 10 and later: a folder is picked for the app's files. Then the
     * system's part: the download service the screen asked for starts.
     */
    private fun download(url: String, name: String) {
        activity.tryToDownload(url, name)
        ShadowLooper.idleMainLooper()
        // The confirm dialog is clicked only when one is showing; either way a document tree
        // request must follow.
        if (ShadowDialog.getLatestDialog()?.isShowing == true) clickYes()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        shadowOf(activity).receiveResult(
            picker.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload"))
        )
        startService()
    }

    private fun startService() {
        val intent = shadowOf(app).nextStartedService
        // The first start builds, creates and starts the service with id 1. Later starts hand the
        // next intent to the same controller with id 2.
        service = service?.withIntent(intent)?.startCommand(0, 2)
            ?: Robolectric.buildService(DownloadServiceWithRemoteView2::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aFileDownloadsTwiceInARunAndItsStateAnswersARepeat() {
        val first = Random.nextBytes(40_000)
        val second = Random.nextBytes(3_000)
        StandIn.write("files/first.bin", first)
        StandIn.write("files/second.bin", second)

        download(StandIn.url("files/first.bin"), "first.bin")
        waitUntil { Registry.events[StandIn.url("files/first.bin")] is SuccessDownloadEvent }
        download(StandIn.url("files/second.bin"), "second.bin")
        waitUntil { Registry.events[StandIn.url("files/second.bin")] is SuccessDownloadEvent }

        assertArrayEquals(first, target("first.bin").readBytes())
        assertArrayEquals(second, target("second.bin").readBytes())

        // Asking again for a file that is already downloaded must start no service and show a
        // dialog instead.
        activity.startDownloadFor(FileInfo(StandIn.url("files/second.bin"), target("second.bin").path))
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFailedDownloadIsHeardWithItsReason() {
        // Nothing is written at files/missing.bin, so the server's 404 is expected as the error
        // text, and the foreground notification shows it after its prefix.
        download(StandIn.url("files/missing.bin"), "missing.bin")

        waitUntil { Registry.events[StandIn.url("files/missing.bin")] is FailureDownloadEvent }
        val failure = Registry.events[StandIn.url("files/missing.bin")] as FailureDownloadEvent
        assertEquals("Http错误码: 404", failure.errorInfo)
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertEquals("失败详情：Http错误码: 404", notification.extras.getCharSequence("android.text").toString())
    }

    @Test
    fun aPausedDownloadResumesFromItsPartAndEndsWithTheSameBytes() {
        val bytes = Random.nextBytes(64_000)
        val server = SlowServer(bytes)
        download(server.url, "slow.bin")
        // SlowServer holds the body after 32 000 of the 64 000 bytes, so this waits until the
        // download is stuck at half.
        waitUntil { target("slow.bin").length() >= bytes.size / 2 }

        app.sendBroadcast(command(256, server.url, "slow.bin"))
        waitUntil { Registry.events[server.url] is PauseDownloadEvent }
        // Opening the gate lets the held connection send its second half. After 300 ms the file
        // must still be short, which shows the paused download wrote no more.
        server.release()
        Thread.sleep(300)
        assertTrue(target("slow.bin").length() < bytes.size)

        // Sending the notification's content intent is expected to resume. With the gate now open,
        // SlowServer answers a ranged request with the rest at once, and the file must end equal
        // to the served bytes.
        shadowOf(service!!.get()).lastForegroundNotification.contentIntent.send()
        waitUntil { Registry.events[server.url] is SuccessDownloadEvent }
        assertArrayEquals(bytes, target("slow.bin").readBytes())
    }

    @Test
    fun aCancelledDownloadStopsAndIsHeard() {
        val bytes = Random.nextBytes(64_000)
        val server = SlowServer(bytes)
        download(server.url, "cancel.bin")
        waitUntil { target("cancel.bin").length() >= bytes.size / 2 }

        app.sendBroadcast(command(258, server.url, "cancel.bin"))
        waitUntil { Registry.events[server.url] is CancelDownloadEvent }
        server.release()
        Thread.sleep(300)
        // Runs any work posted after the release, then checks that no later event replaced the
        // cancel and that the file stayed short.
        ShadowLooper.idleMainLooper()

        assertTrue(Registry.events[server.url] is CancelDownloadEvent)
        assertTrue(target("cancel.bin").length() < bytes.size)
    }

    @Test
    fun aNewerVersionDownloadsAndGoesToTheInstallerWithAContentUri() {
        // This test hands out a file through FileProvider, so the cache left by earlier tests is
        // cleared.
        freshFileProvider()
        val apk = Random.nextBytes(5_000)
        StandIn.write("p2/szmj.apk", apk)
        // Serves szmj.apk and a data file naming version 1.1.1000000001. The store is cleared and
        // the activity rebuilt, so the new activity starts empty rather than with what setUp's
        // activity loaded.
        StandIn.write("szzd.json", TestData.szzdJson(newVersion = "1.1.1000000001"))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        TestData.clearStore()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickYes()
        startService()
        waitUntil { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }

        val install = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer must get FLAG_ACTIVITY_NEW_TASK and a content URI under the app's
        // FileProvider authority.
        assertTrue(install.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals("content", install.data!!.scheme)
        assertEquals("org.s112.szmj.fileProvider", install.data!!.authority)
        assertArrayEquals(apk, target("szmj.apk").readBytes())
    }

    /**
     * Builds the broadcast the notification sends: a command id, and a FileInfo with the same URL
     * and target path the download was started with.
     */
    private fun command(id: Int, url: String, name: String) =
        Intent("Notification_Broadcast_Action")
            .putExtra("Param_Extra_Command_Id", id)
            .putExtra("Param_Extra_Parcelable", FileInfo(url, target(name).path))
}
