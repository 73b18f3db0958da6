/*
 * Plays a video whose address arrives in the launching intent, in a full-screen view, and reacts
 * to the player's callbacks and the activity lifecycle. onCreate reads and checks the extras,
 * inflates the layout, pads for the navigation bar on large screens, wires the view's callbacks
 * and then starts playback. Addresses ending in .mp4 or .m3u8 load at once. Other addresses go to
 * a worker thread, which may scrape a stream address from a play page before it binds a VideoItem
 * on the UI thread. Player callbacks are dropped once finishRequested is set. The player is
 * released in onPause or onStop depending on SDK level, and again in onDestroy.
 */
package org.dravenex.szmj.activity

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.ContentFrameLayout
import androidx.preference.PreferenceManager
import app.common.HttpUtils
import app.common.ImageUtil
import app.common.Logger
import app.common.SignUtils
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.ExoPlaybackException
import app.model.VideoItem
import app.settings.CbpPreferences
import app.util.PrefUtils
import app.util.StringUtils
import app.util.ToastUtil
import java.net.URI
import org.s112.szmj.R
import org.dravenex.szmj.databinding.ActivityPlayerWebVideoBinding

class PlayerWebVideoActivity : SimpleBaseActivity() {

    /**
     * Set from the "VideoUrl" extra. On the worker path it is overwritten with the resolved
     * address, so later .m3u8 checks test that value.
     */
    private lateinit var videoUrl: String

    /**
     * Only assigned on the worker path. It stays null when a .mp4 or .m3u8 address is loaded
     * directly.
     */
    private var videoItem: VideoItem? = null

    private lateinit var videoName: String

    private lateinit var binding: ActivityPlayerWebVideoBinding

    private val tag = "PlayerWebVideoActivity"

    /**
     * Turns true at the first STATE_READY and never goes back. onDestroy uses it to pick the
     * result code.
     */
    private var playbackReady = false
    /**
     * Read from the "PlayOriginalUrl" extra, default true. When false, non-direct addresses are
     * passed through resolveTrueVideoUrl before playing.
     */
    private var playOriginalUrl = true

    /**
     * Volatile because the player callbacks that read it may run off the main thread.
     */
    @Volatile
    private var finishRequested = false

    /**
     * super is not called, so pressing back only opens the confirmation. The activity finishes
     * only on confirm.
     */
    override fun onBackPressed() {
        ToastUtil.showConfirmDialog(this, message = "要退出播放窗口吗？",
                onConfirm = { finishOnBackConfirmed() })
    }

    /**
     * Reads the stream address from the ymk_m3u8 variable of the play page at [url].
     *
     * @param url address of the play page
     * @return the stream address, or an empty string when none was found
     */
    private fun resolveTrueVideoUrl(url: String): String {

        // Stays empty when the fetch or URI parsing throws or the pattern is absent. The catch
        // block discards the exception.
        var trueVideoUrl = ""

        try {
            val model = HttpUtils.fetchText(url, true, 10000)
            // The lazy group stops at the first closing quote. For example, var ymk_m3u8 =
            // '/v/a.m3u8' captures /v/a.m3u8.
            val matcher = Regex("var ymk_m3u8 = '(.+?)'").find(model)
            if (matcher != null) {
                trueVideoUrl = matcher.groupValues[1]
                if (trueVideoUrl.startsWith("//")) {
                    trueVideoUrl = "https:" + trueVideoUrl
                }
                if (!trueVideoUrl.startsWith("http")) {
                    val hostName = URI(url).authority
                    trueVideoUrl = "https://$hostName$trueVideoUrl"
                }
            }
        } catch (e: Exception) {
        }

        Logger.debugWithTag(tag, "getTrueVideoUrl trueVideoUrl >>> $trueVideoUrl")

        return trueVideoUrl
    }

    private fun finishOnBackConfirmed() {
        finishPlayer()
    }

    private fun finishPlayer() {
        // The flag is set before finish() so callbacks raised while finishing are already ignored.
        finishRequested = true
        finish()
    }

    private fun onExoPlayerError(e: ExoPlaybackException?) {
        if (finishRequested) {
            return
        }
        // Joins the exception's message with its cause's message for the log.
        val msg = if (e == null) {
            "未知错误"
        } else {
            "[e.getMessage() = " + e.message + ", e.getSourceException() = " + e.cause?.message + "]"
        }
        // A null error matches no branch and is ignored. Source, renderer and unexpected errors go
        // to showPlaybackErrorIfActive, while the remote type is only logged.
        when (e?.type) {
            0 -> {
                Logger.print("EVV: onExoPlayerPlayerError = TYPE_SOURCE -> $msg")
                showPlaybackErrorIfActive()
            }
            1 -> {
                Logger.print("EVV: onExoPlayerPlayerError = TYPE_RENDERER -> $msg")
                showPlaybackErrorIfActive()
            }
            2 -> {
                Logger.print("EVV: onExoPlayerPlayerError = TYPE_UNEXPECTED -> $msg")
                showPlaybackErrorIfActive()
            }
            3 -> {
                Logger.print("EVV: onExoPlayerPlayerError = TYPE_REMOTE -> $msg")
            }
        }
    }

    private fun onExoPlayerStateChanged(state: Int) {
        if (finishRequested) {
            return
        }

        // Idle and ready clear the busy indicator, buffering sets it, and ended is only logged.
        when (state) {
            1 -> {
                Logger.print("EVV: onExoPlayerStateChanged = STATE_IDLE")
                setPlayingState(false)
            }
            2 -> {
                Logger.print("EVV: onExoPlayerStateChanged = STATE_BUFFERING")
                setPlayingState(true)
            }
            3 -> {
                Logger.print("EVV: onExoPlayerStateChanged = STATE_READY.")
                setPlayingState(false)
                // The caller gets RESULT_OK from here on; finish delivers the result before
                // onDestroy runs.
                playbackReady = true
                setResult(Activity.RESULT_OK)
            }
            4 -> {
                Logger.print("EVV: onExoPlayerStateChanged = STATE_ENDED")
            }
        }
    }

    /**
     * Reloads the current videoUrl into the view. The m3u8 retry in showPlaybackError uses it.
     */
    private fun bindVideoToView() {
        binding.videoView.setDisplayName(videoName)
        binding.videoView.loadVideo(videoUrl)
    }

    // Runs on a worker thread, as resolving the play page needs a network request
    private fun prepareVideoInBackground() {
        // If resolution finds nothing, videoUrl becomes the empty string and the VideoItem below
        // carries it.
        videoUrl = if (playOriginalUrl) {
            videoUrl
        } else {
            resolveTrueVideoUrl(videoUrl)
        }

        val vi = VideoItem("", videoUrl)

        videoItem = vi

        // The view is only touched on the UI thread.
        runOnUiThread {
            binding.videoView.setDisplayName(videoName)
            binding.videoView.bindVideoItem(videoItem)
        }
    }

    private fun setPlayingState(playing: Boolean) {
        // Posted so it can be called from player callbacks on any thread.
        runOnUiThread {
            if (playing) {
                binding.videoView.setPlaying(true)
            } else {
                binding.videoView.setPlaying(false)
            }
        }
    }

    private fun showPlaybackErrorIfActive() {
        // paused is false from onResume until onPause, which stores pausePlayer's return value.
        // Errors arriving while it is true are not shown.
        if (paused) {
            return
        }

        showPlaybackError(0)
    }

    private fun showPlaybackError(code: Int) {
        runOnUiThread {
            // Only code 0 is handled, and every caller in this class passes 0.
            if (code == 0) {
                // m3u8 sources are loaded again instead of reporting the error
                if (StringUtils.endsWithIgnoreQuery(videoUrl, ".m3u8")) {
                    bindVideoToView()
                } else {
                    val errorDetail: String = "播放出错！若已中断播放，请手动退出或是点击播放按钮再尝试，谢谢"
                    ToastUtil.show(this, errorDetail)
                }
            }
        }
    }

    private fun startPlayback() {
        // A false return only comes from a direct load that the view rejected. The indicator is
        // cleared either way.
        if (!loadVideoSource()) {
            binding.videoView.stopPlayback()
            showPlaybackErrorIfActive()
        }
        setPlayingState(false)
    }

    private fun loadVideoSource(): Boolean {
        // Direct types load synchronously and return the view's result. Other addresses return
        // true at once, so their failures surface only through the player callbacks.
        if (StringUtils.endsWithIgnoreQuery(videoUrl, ".mp4") ||
                StringUtils.endsWithIgnoreQuery(videoUrl, ".m3u8")) {
            binding.videoView.setDisplayName(videoName)
            return binding.videoView.loadVideo(videoUrl)
        } else {
            Thread { prepareVideoInBackground() }.start()
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On bad extras it returns before binding is created. onResume, onStart and onDestroy
        // check isInitialized for this case.
        if (!readIntentExtras()) {
            return
        }

        binding = ActivityPlayerWebVideoBinding.inflate(layoutInflater)
        // The content must be set before the padding, listeners and playback steps, which all use
        // the inflated views.
        setContentView(binding.frameLayout)

        applyNavigationBarPadding()
        bindPlayerListeners()
        startPlayback()
    }

    private fun readIntentExtras(): Boolean {
        val extras = intent
        if (extras == null) {
            finish()
            return false
        }

        videoUrl = extras.getStringExtra("VideoUrl") ?: ""
        videoName = extras.getStringExtra("VideoName") ?: ""
        playOriginalUrl = extras.getBooleanExtra("PlayOriginalUrl", true)

        if (videoUrl.isEmpty() || videoUrl.contains("127.0.0.1")) {
            ToastUtil.show(this, "参数错误！")
            finish()
            return false
        }

        return true
    }

    private fun applyNavigationBarPadding() {
        // On large screens the content view gets bottom padding equal to getNavigationBarHeight,
        // which is 0 with hardware keys.
        if (SignUtils.isLargeScreen(this)) {
            val contentView: ContentFrameLayout = window.decorView.findViewById(android.R.id.content)!!
            contentView.setPadding(0, 0, 0, getNavigationBarHeight())
        }
    }

    private fun bindPlayerListeners() {
        binding.videoView.setOnRequestWritingSystemSettingsPermission {
            checkWriteSettingsPermission(this)
        }

        binding.videoView.setOnExoPlayerPlayerError { e -> onExoPlayerError(e) }
        binding.videoView.setOnExoPlayerStateChanged { state -> onExoPlayerStateChanged(state) }
        binding.videoView.setFinishListener {
            // The player is released first, and finishPlayer runs 200 ms later on the main looper.
            binding.videoView.release()
            Handler(Looper.getMainLooper()).postDelayed({ finishPlayer() }, 200)
        }

        val orientation = binding.videoView.resources.configuration.orientation

        // The view is told the orientation at creation time.
        binding.videoView.setPortrait(orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    private fun checkWriteSettingsPermission(activity: Activity) {
        // The in-memory flag turns the whole prompt off. disableWriteSettingsPrompt clears it.
        if (!CbpPreferences.isRequestPermissionToSetSystemSettings) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)

            // The dialog appears while this key reads true, which is also its value when unset.
            if (sharedPrefs.getBoolean("deny_request_for_writing_system_settings_forever", true)) {
                ToastUtil.showPermissionDialog(
                        activity, "权限请求提示", "播放节目时，在屏幕的左、右两半部分上下滑动分别可以调节屏幕亮度和音量大小。\n" +
                        "调节屏幕亮度需要您授予程序可修改系统设置的权利，请您选择“授予”，并在随后出现的系统界面中给予本程序此权限；" +
                        "或者选择“不再询问”，拒绝所有此项请求，程序将不再询问，" +
                        "但您可在程序设置中选择再次允许询问；" +
                        "或选择“拒绝”，仅拒绝本次请求。", "授予", {
                    // "Grant" opens the system write-settings screen, "Deny" does nothing and the
                    // prompt returns on the next request, and "Never ask" disables it.
                    openWriteSettings(activity)
                }, "拒绝", { denyWriteSettingsRequest() }, "不再询问", {
                    disableWriteSettingsPrompt(activity)
                })
            }
        }
    }

    private fun denyWriteSettingsRequest() {
    }

    private fun openWriteSettings(activity: Activity) {
        ImageUtil.openWriteSettings(activity)
    }

    private fun disableWriteSettingsPrompt(activity: Activity) {
        // Updates both the stored preference and the in-memory flag, so the current session stops
        // asking too.
        PrefUtils.putResPrefIn(activity, R.string.pref_key_enable_request_permission_to_set_system_settings,
                false)

        CbpPreferences.isRequestPermissionToSetSystemSettings = false
    }

    @Volatile
    private var paused = true

    override fun onPause() {
        // On SDK M and lower the player is released here, on higher SDKs in onStop. Both are
        // skipped while CbpPreferences.isLoaded is true.
        paused = binding.videoView.pausePlayer()
        super.onPause()

        if (!CbpPreferences.isLoaded) {
            if (Util.SDK_INT <= Build.VERSION_CODES.M) {
                binding.videoView.release()
                binding.videoView.stopPlayback()
            }
        }
    }

    override fun onResume() {
        // Cleared before super.onResume so errors reported during resume are shown.
        paused = false
        super.onResume()

        // Resume follows the same SDK split as release: onResume for M and lower, onStart above M.
        if (this::binding.isInitialized && Util.SDK_INT <= Build.VERSION_CODES.M) {
            binding.videoView.resumePlayer()
        }
    }

    override fun onStart() {
        super.onStart()

        if (this::binding.isInitialized && Util.SDK_INT > Build.VERSION_CODES.M) {
            binding.videoView.resumePlayer()
        }
    }

    override fun onStop() {
        super.onStop()

        if (!CbpPreferences.isLoaded) {
            if (Util.SDK_INT > Build.VERSION_CODES.M) {
                binding.videoView.release()
                binding.videoView.stopPlayback()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The release runs whatever the SDK level or isLoaded, but only if onCreate got far enough
        // to inflate the binding.
        if (this::binding.isInitialized) {
            binding.videoView.release()
            binding.videoView.stopPlayback()
        }
        setResult(if (playbackReady) Activity.RESULT_OK else Activity.RESULT_CANCELED)
    }

    /**
     * @return the height of the on-screen navigation bar, or 0 when the device has hardware keys
     */
    fun getNavigationBarHeight(): Int {
        var result = 0
        // If either a permanent menu key or a back key is reported, the device is treated as
        // having hardware keys and 0 is returned.
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        if (!hasMenuKey && !hasBackKey) {
            // The device has an on-screen navigation bar
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}
