/*
 * Builds the data file the tests serve and resets the shared store the app loads it into. It also
 * holds the helpers tests use to wait for work from other threads, to make audio bytes, to reset
 * FileProvider and to follow a page link.
 */
package testing

import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.core.content.FileProvider
import app.common.DateUtils
import app.media.MediaDataStore
import app.state.LoadState
import java.util.Date
import java.util.concurrent.TimeUnit
import org.dravenex.szmj.bean.szzd.SzzdData
import org.robolectric.shadows.ShadowLooper

/**
 * The data file the stand-in serves: two TV channels with today's and tomorrow's guide, radio
 * and audio lists, and centre videos in two groups.
 */
object TestData {
    fun szzdJson(newVersion: String = "1.0.1"): String {
        // Dates use the app's own DateUtils format and the current day, so the guide always covers
        // today and tomorrow.
        val today = DateUtils.formatDate(Date(), DateUtils.getDateFormat())
        val tomorrow = DateUtils.formatDate(DateUtils.addDays(Date(), 1), DateUtils.getDateFormat())
        // Today's entries sit at 00:00 and 23:59, so any time today falls between them.
        // guide("一台") gives the titles 一台早间, 一台晚间 and 一台次日.
        fun guide(name: String) =
            """[{"date":"$today","schedule":[{"time":"00:00","title":"${name}早间"},{"time":"23:59","title":"${name}晚间"}]},""" +
                """{"date":"$tomorrow","schedule":[{"time":"00:00","title":"${name}次日"}]}]"""
        return """{
          "newapp":{"appname":"szmj.apk","updateinfo":"","version":"$newVersion"},
          "soh":[{"name":"希望之声一","url":"audio/soh1.mp3","duration":120}],
          "mhradio":[{"name":"明慧广播一","url":"audio/mh1.mp3","duration":60}],
          "xtr":[
            {"channel":"频道一","default":0,"playlist":[{"name":"hd","url":"tv/one.m3u8"},{"name":"sd","url":"tv/one-sd.m3u8"}],"schedules":${guide("一台")}},
            {"channel":"频道二","default":0,"playlist":[{"name":"hd","url":"tv/two.m3u8"}],"schedules":${guide("二台")}}
          ],
          "zxaudio":[{"title":"讲座","keyword":"K","video":["audio/k01.mp3"],"image":["img/k.png"],"subtitle":["K01"]}],
          "zxvideo":[
            {"title":"视频一","keyword":"组一","video":["v1.0/a1.mp4","video/a2.mp4"],"image":["img/a.png"],"subtitle":["第一集","第二集"]},
            {"title":"视频二","keyword":"组二","video":["video/b1.mp4"],"image":["img/b.png"],"subtitle":["第一集"]}
          ]
        }"""
    }

    /**
     * Empties the data store, as at a fresh start.
     */
    fun clearStore() {
        // MediaDataStore is shared by every test, so each test resets it to an empty SzzdData,
        // LOADING and no playback config.
        MediaDataStore.setSzzdData(SzzdData())
        MediaDataStore.loadState = LoadState.LOADING
        MediaDataStore.playbackConfig = null
    }
}

/**
 * Runs the main looper, and the app's clock with the real one, until condition holds: for work
 * that other threads hand back to the main thread or schedule on the app's clock.
 */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // Throws IllegalStateException once timeoutMs passes. Each round sleeps 20 ms of real
        // time, then runs the looper for 20 ms of its clock.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    }
}

/**
 * An MP3 stream of empty MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), 26 ms each.
 */
fun mp3(frames: Int): ByteArray {
    val frame = ByteArray(417).apply {
        this[0] = 0xFF.toByte(); this[1] = 0xFB.toByte(); this[2] = 0x90.toByte(); this[3] = 0x04
    }
    // Repeats the frame by index: mp3(3) is 1251 bytes, with frames starting at 0, 417 and 834.
    return ByteArray(frame.size * frames) { frame[it % frame.size] }
}

/**
 * FileProvider keeps the folders of the first app it served for the whole run, while each test's
 * app has folders of its own: a test that hands out a file starts it afresh.
 */
fun freshFileProvider() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/**
 * What the page renderer hands a web client for a main-frame link the user follows.
 */
fun pageRequest(url: String): WebResourceRequest = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
