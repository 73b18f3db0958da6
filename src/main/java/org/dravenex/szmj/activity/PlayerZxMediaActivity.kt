/*
 * Plays one media item in an ExoVideoView: it picks a network path, checks that the stream can be
 * reached through that path, starts at the saved position and moves to another path when loading
 * or playback fails. onCreate reads the intent extras, finds or inserts the Playback record, wires
 * the player listeners and calls prepareToGetPath. prepareToGetPath resets the player and runs
 * fetchFinalPath on a worker thread. A fetched path leads through restartPlayback and switchSource
 * to a reachability check on another thread, while a one-second play timer waits up to about 20
 * seconds for sourceReachable before it starts playback or fetches a new path. Repeated source
 * errors, renderer and unexpected errors, a failed start and a second one-second watchdog for a
 * drop to idle all end in retryPathFetch. Most view work from worker and timer threads is posted
 * with runOnUiThread.
 */
package org.dravenex.szmj.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import androidx.appcompat.widget.ContentFrameLayout
import androidx.core.view.isVisible
import androidx.preference.PreferenceManager
import app.net.BridgePathManager
import app.net.PathResult
import app.net.ScanPurpose
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.Util
import app.common.LinkUtils
import app.common.ImageUtil
import app.common.Logger
import app.common.MediaUrlUtils
import app.common.ProtocolUtils
import app.common.SignUtils
import app.store.PlaybackVideoData
import app.util.PrefUtils
import app.util.ToastUtil
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import media.VideoSource
import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.databinding.ActivityPlayerMediaBinding
import org.dravenex.szmj.exoplayer.ui.ExoVideoView
import app.model.Playback
import app.settings.CbpPreferences

/**
 * Its state is shared between the UI thread, the path fetch thread, the reachability check thread
 * and two java.util.Timer threads. Only finishing, wasPlaying and isGettingPath are declared
 * volatile.
 */
class PlayerZxMediaActivity: SimpleBaseActivity() {

    /**
     * The callbacks live here as helpers that take the activity as an argument. A companion object
     * may reach the private members of its class, which these helpers rely on.
     */
    companion object {
        /**
         * Confirming any error dialog leaves the screen through finishPlayback, so finishing is
         * set before finish().
         */
        private fun showErrorDialog(activity: PlayerZxMediaActivity, message: String) {
            ToastUtil.showMessageDialog(
                activity,
                message = message,
                okAction = { exitOnDialogConfirm(activity) }
            )
        }

        private fun exitOnDialogConfirm(activity: PlayerZxMediaActivity) {
            activity.finishPlayback()
        }

        /**
         * Code 0 reports that no usable path was found, and code 1 that this video can't be played
         * now. Any other code shows nothing. Both dialogs end the screen on confirm.
         */
        private fun showChannelError(errorCode: Int, activity: PlayerZxMediaActivity) {
            if (errorCode == 0) {
                val msg = "未找到适合播放的通道。\n" +
                        "请选择“确定”退出，过一些时间再尝试，谢谢。"
                ToastUtil.showMessageDialog(
                    activity,
                    message = msg,
                    okAction = { exitOnNoChannelDialog(activity) })
            } else if (errorCode == 1) {
                val msg = "当前视频暂时不能正常播放，按“确认”退出后，请选择其他真象视频播放，或过一些时间再重新尝试，谢谢。"
                ToastUtil.showMessageDialog(
                    activity,
                    message = msg,
                    okAction = { exitOnUnplayableDialog(activity) }
                )
            }
        }

        private fun exitOnNoChannelDialog(activity: PlayerZxMediaActivity) {
            activity.finishPlayback()
        }

        private fun exitOnUnplayableDialog(activity: PlayerZxMediaActivity) {
            activity.finishPlayback()
        }

        /**
         * Runs when the player asks for permission to change brightness by swiping. It returns at
         * once after the user has chosen never to be asked again. It prompts only on API 23 and
         * up, where writing system settings needs a separate grant.
         */
        private fun requestWriteSettingsPermission(activity: PlayerZxMediaActivity) {
            if (!CbpPreferences.instance.isRequestPermissionToSetSystemSettings) return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val defaultSp = PreferenceManager.getDefaultSharedPreferences(activity)
                // The stored flag defaults to true, so the dialog is shown when nothing has been
                // saved yet.
                val isDenied = defaultSp.getBoolean ("deny_request_for_writing_system_settings_forever", true)
                if (isDenied) {
                    val message = """播放节目时，在屏幕的左、右两半部分上下滑动分别可以调节屏幕亮度和音量大小。
调节屏幕亮度需要您授予程序可修改系统设置的权利，请您选择“授予”，并在随后出现的系统界面中给予本程序此权限；或者选择“不再询问”，拒绝所有此项请求，程序将不再询问，但您可在程序设置中选择再次允许询问；或选择“拒绝”，仅拒绝本次请求。"""

                    ToastUtil.showChoiceDialog(
                        activity,
                        title = "权限请求提示",
                        message = message,
                        okText = "授予",
                        okAction = { openWriteSettingsPage(activity) },
                        cancelText = "拒绝",
                        cancelAction = { dismissWriteSettingsDialog() },
                        neutralText = "不再询问",
                        neutralAction = { disableWriteSettingsRequest(activity) }
                    )
                }
            }
        }

        private fun openWriteSettingsPage(activity: PlayerZxMediaActivity) {
            ImageUtil.openWriteSettings(activity)
        }

        /**
         * Refusing leaves both flags as they are, so the prompt can appear again on the next
         * request.
         */
        private fun dismissWriteSettingsDialog() {}

        /**
         * Writes false to the resource-keyed preference and to the in-memory flag. The in-memory
         * flag is what the early return in requestWriteSettingsPermission checks, so the change
         * takes effect at once.
         */
        private fun disableWriteSettingsRequest(activity: PlayerZxMediaActivity) {
            PrefUtils.putResPrefIn(
                activity,
                R.string.pref_key_enable_request_permission_to_set_system_settings,
                false
            )
            CbpPreferences.instance.isRequestPermissionToSetSystemSettings = false
        }

        /**
         * The pause and finish are posted to the main looper with a 200 ms delay, so they run
         * after the click callback has returned.
         */
        private fun onFinishClick(exoVideoView: ExoVideoView, activity: PlayerZxMediaActivity, v: View) {
            Handler(Looper.getMainLooper()).postDelayed({
                exoVideoView.pausePlayer()
                activity.finishPlayback()
            }, 200)
        }

        private fun onPositionChanged(activity: PlayerZxMediaActivity, position: Long, duration: Long) {
            Logger.print(
                "PZMA - positionChange: position = $position, " +
                        "duration = $duration"
            )
            // Each position report replaces the record with a copy holding the new position and
            // duration, and writes it to the database. Nothing is written when there is no record,
            // or while the player holds no media (its duration is unknown then, e.g. when it was
            // reset for a path switch).
            if (duration <= 0) return
            // Because the copy is stored back into mediaItem, the next report builds on the latest
            // position. For example, position 65000 with duration 300000 becomes the record that
            // the following update copies.
            activity.mediaItem?.let {
                MyApp.dbHandler.updatePlayback(
                    it.copy(
                        duration = duration,
                        position = position
                    ).also { copy -> activity.mediaItem = copy },
                    false
                )
            }
        }

        private fun onSwitchPathRequest(activity: PlayerZxMediaActivity) {
            activity.retryPathFetch()
        }

        /**
         * Runs on the UI thread once the path has been found reachable, or when the first source
         * error is retried. Media type 1 gets an extra toast saying the item may be audio only,
         * over a black screen. When play or playFrom returns false, the error count is cleared and
         * the player released before a new path is fetched. That way the next path starts with a
         * fresh count.
         */
        private fun applyPlaybackStart(activity: PlayerZxMediaActivity) {
            activity.setVideoLoading(false)
            if (activity.mediaType == 1) {
                activity.showLoading(
                    1,
                    tips = "真相音频可能只有声音，无图像，屏幕为黑色背景，此属正常。"
                )
            }

            if (!activity.seekToSavedPosition()) {
                activity.sourceRetryCount = 0
                activity.binding.videoView.releasePlayer()
                activity.retryPathFetch()
            }
        }

        /**
         * Ends any watchdog left over from the previous path and shows the spinner before
         * switchSource starts the new reachability check.
         */
        private fun restartPlaybackOnUi(activity: PlayerZxMediaActivity) {
            activity.stopNoPlayingTimer()
            activity.setVideoLoading(true)
            activity.switchSource(2)
        }

        /**
         * Both timers stop here. Otherwise a tick from the old path could start playback or
         * another fetch while the new path is being fetched.
         */
        private fun resetPlayerForSwitch(activity: PlayerZxMediaActivity) {
            activity.stopPlayTimer()
            activity.stopNoPlayingTimer()
            activity.binding.videoView.resetPlayer()
        }

        /**
         * Codes 0 and 2 name the current path by its formatted id and label, and show nothing when
         * currentPath is null. Code 1 shows the given tips. Any other code shows nothing.
         */
        private fun updateChannelTip(
            errorCode: Int,
            activity: PlayerZxMediaActivity,
            tips: String,
            isCancellable: Boolean
        ) {
            if (errorCode == 0) {
                val pathResult = activity.currentPath
                if (pathResult != null) {
                    ToastUtil.showToast(
                        activity,
                        "...切换至通道 ${pathResult.formatPathId()}[${pathResult.label}] 播放...",
                        false,
                        false
                    )
                }
            } else if (errorCode == 1) {
                ToastUtil.showToast(activity, tips, isCancellable)
            } else if (errorCode == 2) {
                val pathResult = activity.currentPath
                if (pathResult != null) {
                    ToastUtil.showToast(
                        activity,
                        "...使用通道 ${pathResult.formatPathId()}[${pathResult.label}] 播放...",
                        false,
                        false
                    )
                }
            }
        }

        /**
         * Code 0 hides the player's spinner and shows the loading panel with the tips. Code 1
         * hides the panel and clears its text. Other codes change nothing.
         */
        private fun updateLoadingState(activity: PlayerZxMediaActivity, set: Int, tips: String) {
            val view = activity.binding.loadingState
            if (set == 0) {
                activity.setVideoLoading(false)
                view.container.isVisible = true
                view.message.text = tips
            } else if (set == 1) {
                view.container.isVisible = false
                view.message.text = ""
            }
        }

        private fun exitOnConfirm(activity: PlayerZxMediaActivity) {
            activity.finishPlayback()
        }

        private fun applyVideoLoading(activity: PlayerZxMediaActivity, show: Boolean) {
            activity.binding.videoView.setLoading(show)
        }

        private fun runSourceCheck(activity: PlayerZxMediaActivity) {
            activity.checkSourceReachable()
        }

        /**
         * Runs on the thread from startFetchPathThread, so every UI effect goes through the
         * posting helpers. A path whose source is SRC_STOP, a null path and any exception all end
         * in the no-channel dialog, code 0. The finally block clears isGettingPath on every exit,
         * including the early return while finishing, so a later prepareToGetPath can start a new
         * fetch.
         */
        private fun fetchFinalPath(activity: PlayerZxMediaActivity) {
            try {
                val mgr = BridgePathManager.getInstance()
                mgr.backupPaths()

                val pathResult = mgr.fetchOneFinalPath(ScanPurpose.FOR_MEDIA)
                // The screen was left while the path was fetched: nothing is played any more.
                if (activity.finishing) return
                if (pathResult != null) {
                    Logger.print("MA: fetchOneFinalPath(): ${pathResult.pathSource}....")
                    if (pathResult.pathSource == "SRC_STOP") {
                        activity.showLoadingState(1, "")
                        activity.showChannelErrorOnUi(0)
                        return
                    }

                    activity.currentPath = pathResult
                    Logger.print("MA: 获得了一个 path = ${pathResult.pathUrl}")
                    // The first path found is announced with code 2, the "using channel" toast.
                    // Paths found later use code 0, the "switching to channel" toast.
                    activity.showLoading(if (activity.isFirstFetch) 2 else 0, "")
                    activity.isFirstFetch = false
                    // restartPlayback and the panel hide below are both posted from this thread in
                    // that order. The panel is therefore hidden after the new reachability check
                    // has started.
                    activity.restartPlayback()
                    activity.showLoadingState(1, "")
                } else {
                    Logger.print("MA: fetchOneFinalPath(): path = null")
                    activity.isGettingPath = false
                    activity.showChannelErrorOnUi(0)
                }
            } catch (e: Exception) {
                Logger.printTagged("MA", e.message.toString())
                activity.showChannelErrorOnUi(0)
            } finally {
                activity.isGettingPath = false
            }
        }
    }

    /**
     * Log tag for an exception thrown while a player error is being handled.
     */
    private val tag = "PlayerZxMediaActivity"

    private lateinit var binding: ActivityPlayerMediaBinding

    /**
     * Written by the check thread and read by the play timer thread. switchSource clears it before
     * each new check.
     */
    var sourceReachable: Boolean = false
        private set
    private var mediaUrl = ""
    private var mediaTitle = ""
    /**
     * Chooses the URL form in ProtocolUtils.getUrlForType. It comes from the MediaPlayType extra,
     * with 0 when absent.
     */
    private var mediaPlayType = 0
    /**
     * Latest state reported by the player. The watchdog timer polls it for STATE_READY.
     */
    var playerState = Player.STATE_IDLE
    /**
     * Holds the state before the latest one. The state listener uses it to tell a drop to idle
     * from an active state apart from idle after idle or after the end.
     */
    var noPlayingState = Player.STATE_IDLE
    /**
     * Built lazily from currentPath by createMediaSource and cleared in switchSource, so each path
     * gets its own source.
     */
    private var mediaSource: VideoSource? = null
    /**
     * Set by finishPlayback. The fetch thread and both player listeners stop working once it is
     * true.
     */
    @Volatile private var finishing: Boolean = false
    /**
     * Starts true and is cleared in onResume, while onPause stores whether the player was playing.
     * While it is true, retryPathFetch does nothing, and the idle handler starts no watchdog while
     * the player is not playing.
     */
    @Volatile private var wasPlaying = true
    private var playTimer: Timer? = null
    /**
     * Keeps fetches from overlapping. prepareToGetPath sets it and the finally block of
     * fetchFinalPath clears it.
     */
    @Volatile private var isGettingPath = false
    private var noPlayingTimer: Timer? = null
    /**
     * From the MediaType extra. The value 1 adds the audio-only notice when playback starts.
     */
    private var mediaType = 0
    /**
     * Chooses the toast for a found path: code 2 for the first fetch and code 0 for every later
     * one.
     */
    private var isFirstFetch = true
    /**
     * Counts source errors on the current path. The first error replays the same path, and the
     * second resets the count and moves to another path.
     */
    private var sourceRetryCount = 0
    /**
     * Incremented by each retryPathFetch that goes ahead. Reset when the player reaches
     * STATE_READY.
     */
    private var switchCount = 0

    /**
     * Seconds counted by each timer since it was started. Each start resets them to 0.
     */
    var playTimerTicks = 0
    var noPlayingTicks = 0

    // 数据库中的这条记录
    private var mediaItem: Playback? = null

    /**
     * Set by fetchFinalPath. Its pathUrl feeds both the reachability check and the media source.
     */
    private var currentPath: PathResult? = null

    /**
     * Runs on the thread from startPathThread. The source URL is built from the path URL, encoded
     * with encodeBase64Twice, and the media URL. A media URL that passes isValidPageId counts as
     * reachable with no network test. Otherwise the parsed URL decides: empty triggers a path
     * retry, the text FileNotFoundException ends in the item-gone dialog, and any other value is
     * tested with isUrlReachable. With no path or path URL the flag stays false, and the play
     * timer runs out.
     */
    private fun checkSourceReachable() {
        var reachable = false
        currentPath?.pathUrl?.let {
            val source = ProtocolUtils.getUrlForType(
                mediaPlayType,
                "YOUR_APP_KEY",
                LinkUtils.encodeBase64Twice(it),
                mediaUrl
            )

            if (ProtocolUtils.isValidPageId(mediaUrl)) {
                reachable = true
            } else {
                val realSource: String = MediaUrlUtils.parseMediaUrl(source)

                if (realSource.isEmpty()) {
                    retryPathFetch()
                } else {
                    when (realSource) {
                        "FileNotFoundException" -> {
                            showLoadingState(1, "")
                            runOnUiThread { showErrorDialog(this, "当前节目已不存在，无法播放！\n请选择“确定”退出。") }
                        }
                        else -> {
                            reachable = MediaUrlUtils.isUrlReachable(realSource, 1, 5000, true)
                        }
                    }
                }
            }
        }
        // The flag is written only here, at the end, so the play timer sees false until the whole
        // check has finished.
        sourceReachable = reachable
    }

    /**
     * Posts the dialog, so worker and timer threads can report a channel error without touching
     * views.
     */
    private fun showChannelErrorOnUi(errorCode: Int) {
        val activity = this
        runOnUiThread {
            showChannelError(errorCode, activity)
        }
    }

    /**
     * Common entry for changing path, called from both timers, the error listener, the check
     * thread, a failed start and the switch-path button. For example, after onPause with the
     * player playing, wasPlaying is true and nothing happens until onResume.
     */
    private fun retryPathFetch() {
        if (wasPlaying) return

        switchCount++

        prepareToGetPath()
    }

    /**
     * Only prepareToGetPath calls this, after it has set isGettingPath.
     */
    private fun startFetchPathThread() {
        Logger.print("MA: fetchOneFinalPath[$isFirstFetch]....")
        val activity = this
        Thread {
            fetchFinalPath(activity)
        }.start()
    }

    /**
     * Setting finishing before finish() lets the fetch thread and the listeners stop at once,
     * without waiting for onDestroy.
     */
    private fun finishPlayback() {
        finishing = true
        finish()
    }
    /**
     * 获取导航栏的高度，单位：像素
     */
    private fun getNavigationBarHeight(): Int {
        var navigationBarHeight = 0
        val rs = resources
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

        if (!hasMenuKey && !hasBackKey) {
            val id = rs.getIdentifier("navigation_bar_height", "dimen", "android")
            navigationBarHeight = rs.getDimensionPixelSize(id)
        }
        return navigationBarHeight
    }

    private fun startPreparing() {
        prepareToGetPath()
    }

    /**
     * Returns false after finishing when the intent is missing or MediaUrl is blank, and onCreate
     * then skips all setup. Otherwise the record for the URL is loaded or, when absent, inserted.
     * An insert result of -1 shows an error toast, -2 only logs, and any other value becomes the
     * new record's id. The record stays in memory even when the insert fails.
     */
    private fun initIntentData(): Boolean {
        if (intent == null) {
            ToastUtil.showToast(this, "参数错误！")
            finish()
            return false
        }

        mediaPlayType = intent.getIntExtra("MediaPlayType", 0)
        mediaType = intent.getIntExtra("MediaType", 0)
        mediaTitle = intent.getStringExtra("MediaTitle") ?: ""
        mediaUrl = intent.getStringExtra("MediaUrl") ?: ""

        if (mediaUrl.isBlank()) {
            ToastUtil.showToast(this, "参数错误！")
            finish()
            return false
        }

        mediaItem = MyApp.dbHandler.findPlaybackByUrl(mediaUrl, false)
        mediaItem?.let {
            Logger.print("PZMA - initFirstData:找到了, " +
                    "id = ${it.id}, " +
                    "position = ${it.position}, " +
                    "duration = ${it.duration}")
        }

        if (mediaItem == null) {
            mediaItem = Playback(title = mediaTitle, url = mediaUrl)
            val out = MyApp.dbHandler.insert(PlaybackVideoData(mediaItem!!))

            if (out == -1L) {
                Logger.print("保存Playback出错")
                Toast.makeText(
                    MyApp.instance,
                    "保存播放信息出错",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (out == -2L)Logger.print("已经保存过Playback了")
            else mediaItem?.id = out.toInt()
        }
        return true
    }

    /**
     * Pads the bottom of the content by the navigation bar height only when
     * SignUtils.isLargeScreen is true.
     */
    private fun applyNavBarPadding() {
        if (SignUtils.isLargeScreen(this)) {
            val contentFrameLayout: ContentFrameLayout = window.decorView.findViewById(android.R.id.content)!!
            contentFrameLayout.setPadding(0, 0, 0, getNavigationBarHeight())
        }
    }

    /**
     * Does nothing when a source already exists or there is no path URL. mediaSource may therefore
     * still be null afterwards, and null is what play then receives.
     */
    private fun createMediaSource() {
        if (mediaSource == null) {
            currentPath?.pathUrl?.let {
                val source = ProtocolUtils.getUrlForType(
                    mediaPlayType,
                    "YOUR_APP_KEY",
                    LinkUtils.encodeBase64Twice(it),
                    mediaUrl
                )

                mediaSource =
                    VideoSource(mediaTitle, source)
            }
        }
    }

    private fun setupNothing() {
    }

    /**
     * Hides the loading panel, passes null source, ratio and resolution lists, and wires each
     * player callback to a companion helper.
     */
    private fun setupPlayer() {
        binding.loadingState.container.isVisible = false
        val exoVideoView = binding.videoView
        exoVideoView.setPlayType(false)
        exoVideoView.setDisplayName(mediaTitle)

        // 多路播放
        exoVideoView.setSourceList(null)
        exoVideoView.setRatioList(null)
        exoVideoView.setResolutionList(null)

        // 请求写入系统设置的权限
        val activity = this
        exoVideoView.setOnRequestWritingSystemSettingsPermission {
            requestWriteSettingsPermission(activity)
        }

        // 播放异常
        exoVideoView.setOnExoPlayerPlayerError(object : ExoVideoView.OnExoPlayerPlayerErrorListener {
            // Ignored once the screen is finishing, and a null exception matches no branch. For
            // source errors the count goes from 0 to 1 and the same path replays. The next error
            // raises it to 2, which is above 1, so the count resets, the player is released and a
            // new path is fetched. Renderer and unexpected errors fetch a new path at once, and
            // remote errors are only logged.
            override fun onExoPlayerPlayerError(e: ExoPlaybackException?) {
                if (activity.finishing) return

                val unknownErrorText = "未知错误"
                val captionText = if (e == null) unknownErrorText else "[e.getMessage() = " + e.message +
                        ", e.getSourceException() = " + e.cause?.message + "]"

                try {
                    when (
                        e?.type
                    ) {
                        ExoPlaybackException.TYPE_SOURCE
                        -> {
                            Logger.print("EVV: onExoPlayerPlayerError = TYPE_SOURCE -> $captionText")
                            activity.sourceRetryCount++
                            if (activity.sourceRetryCount > 1) {
                                activity.sourceRetryCount = 0
                                exoVideoView.releasePlayer()
                                activity.retryPathFetch()
                            } else {
                                val msg = String.format(
                                    Locale.getDefault(),
                                    "EVV: 正在做第%d次加载努力，请稍候...",
                                    activity.sourceRetryCount
                                )
                                Logger.print(msg)
                                showLoading(
                                    1,
                                    String.format(
                                        Locale.getDefault(), "正在加载...",
                                        activity.sourceRetryCount
                                    ),
                                    isCancellable = false
                                )
                                activity.startPlaybackOnUi()
                            }
                        }
                        ExoPlaybackException.TYPE_RENDERER
                        -> {
                            Logger.print("EVV: onExoPlayerPlayerError = TYPE_RENDERER -> $captionText")
                            activity.retryPathFetch()
                        }
                        ExoPlaybackException.TYPE_UNEXPECTED
                        -> {
                            Logger.print("EVV: onExoPlayerPlayerError = TYPE_UNEXPECTED -> $captionText")
                            activity.retryPathFetch()
                        }
                        ExoPlaybackException.TYPE_REMOTE -> Logger.print("EVV: onExoPlayerPlayerError = TYPE_REMOTE -> $captionText")
                    }
                } catch (ex: Exception) {
                    // If handling the error throws, both timers stop, the player is released and
                    // the dialog offers only to exit.
                    Logger.printTagged(tag, ex.stackTraceToString())
                    activity.stopPlayTimer()
                    activity.stopNoPlayingTimer()
                    exoVideoView.releasePlayer()
                    showErrorDialog(
                        activity,
                        "遇到异常1：${ex.message ?: unknownErrorText}。\n" +
                                "暂时退出播放界面，请稍后再试。",
                    )
                }
            }
        })

        // 播放状态变化
        exoVideoView.setOnExoPlayerStateChanged(object : ExoVideoView.OnExoPlayerStateChangedListener {
            override fun onExoPlayerStateChanged(playbackState: Int) {
                if (activity.finishing) return

                // For example, BUFFERING followed by IDLE leaves noPlayingState at BUFFERING,
                // which starts the watchdog. IDLE after ENDED or after IDLE does not start it.
                activity.noPlayingState = activity.playerState
                activity.playerState = playbackState
                if (playbackState == Player.STATE_IDLE) {
                    Logger.print("EVV: onExoPlayerStateChanged = STATE_IDLE")

                    showLoadingState(1, "")
                    setVideoLoading(false)

                    // While the screen is paused with the player stopped, an idle report starts no
                    // watchdog; retryPathFetch would skip the switch then anyway.
                    if (activity.wasPlaying && !exoVideoView.isPlaying()) return
                    if (activity.noPlayingState != Player.STATE_IDLE && activity.noPlayingState != Player.STATE_ENDED) {
                        Logger.print("EVV: onExoPlayerStateChanged = STATE_IDLE, startTimerForNoPlaying()...")
                        activity.startNoPlayingTimer()
                    }
                } else if (playbackState == Player.STATE_BUFFERING) {
                    Logger.print("EVV: onExoPlayerStateChanged = STATE_BUFFERING")
                    setVideoLoading(true)

                } else if (playbackState == Player.STATE_READY) {
                    Logger.print("EVV: onExoPlayerStateChanged = STATE_READY, stopTimerForNoPlaying()...")
                    showLoadingState(1, "")
                    setVideoLoading(false)
                    // A ready player resets switchCount and ends any running watchdog.
                    activity.switchCount = 0
                    activity.stopNoPlayingTimer()
                } else if (playbackState == Player.STATE_ENDED) {
                    Logger.print("EVV: onExoPlayerStateChanged = STATE_ENDED, stopTimerForNoPlaying()...")

                    // 播放结束，不检测
                    activity.stopNoPlayingTimer()
                }
            }
        })

        // [Finish] Listener
        exoVideoView.setFinishListener { v -> onFinishClick(exoVideoView, activity, v) }

        // Position change Listener
        exoVideoView.setPositionChangeListener { position: Long, duration: Long ->
            onPositionChanged(activity, position, duration)
        }

        // 切换源
        exoVideoView.setOnSwitchPath {
            onSwitchPathRequest(activity)
        }
    }

    /**
     * Called from the play timer thread and from the error listener to run applyPlaybackStart on
     * the UI thread.
     */
    private fun startPlaybackOnUi() {
        try {
            val activity = this
            runOnUiThread {
                applyPlaybackStart(activity)
            }
        } catch (e: Exception) {
            ToastUtil.showToast(
                this,
                "遇到异常：" + (e.message ?: "未知错误")
            )
        }
    }

    /**
     * Called from the fetch thread once currentPath has been set.
     */
    private fun restartPlayback() {
        Logger.print("start playing again...")

        val activity = this
        runOnUiThread {
            restartPlaybackOnUi(activity)
        }
    }

    /**
     * The flag is cleared before the play timer starts, so a true left from the previous path
     * can't start playback early. The check thread then sets the flag again.
     */
    private fun switchSource(restartStatus: Int) {
        sourceReachable = false
        // The source is built again on the new path.
        mediaSource = null

        Logger.print("EVV switchSourceOrResolution(): startTimer()...")
        startPlayTimer()
        startPathThread()
    }

    /**
     * Returns while a fetch is running. Otherwise it posts the reset of the player and both timers
     * and shows the wait message in the loading panel, then starts the fetch thread.
     */
    private fun prepareToGetPath() {
        if (isGettingPath) return

        Logger.print("prepareToGetPath -> 准备切换通道, isGettingPath = $isGettingPath")
        val activity = this
        runOnUiThread {
            resetPlayerForSwitch(activity)
        }

        showLoadingState(0, "正在快速获取通道，请稍后...")
        if (!isGettingPath) {
            isGettingPath = true
            startFetchPathThread()
        }
    }

    /**
     * Resumes from the saved position when it is above 0, otherwise plays from the start. For
     * example, a record at 120000 uses playFrom with 120000, while a new record at 0 uses play.
     * applyPlaybackStart switches path when this returns false.
     */
    private fun seekToSavedPosition(): Boolean {
        if (mediaSource == null) createMediaSource()

        val position = mediaItem?.position ?: 0L

        val exoVideoView = binding.videoView
        return if (position > 0)
            exoVideoView.playFrom(mediaSource, true, position)
        else
            exoVideoView.play(mediaSource)
    }

    /**
     * 显示提示
     * @param errorCode 0->切换通道提示; 1->显示 tips; 2->使用通道提示
     */
    private fun showLoading(errorCode: Int, tips: String = "", isCancellable: Boolean = false) {
        val activity = this
        runOnUiThread {
            updateChannelTip(errorCode, activity, tips, isCancellable)
        }
    }

    private fun showLoadingState(errorCode: Int, tips: String = "") {
        val activity = this
        runOnUiThread {
            updateLoadingState(activity, errorCode, tips)
        }
    }

    /**
     * Polls sourceReachable once a second, starting 1 s after the timer starts. Ticks 1 to 19
     * start playback as soon as the flag is true. Tick 20, about 20 s in, gives up and fetches a
     * new path. Any timer already running is stopped first, so only one runs at a time.
     */
    private fun startPlayTimer() {
        if (playTimer != null) stopPlayTimer()

        playTimerTicks = 0
        playTimer = Timer()
        playTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (++playTimerTicks < 20) {
                    if (sourceReachable) {
                        Logger.print("EVV startTimer(): isReachable=true")
                        stopPlayTimer()
                        startPlaybackOnUi()
                    }
                } else {
                    Logger.print("EVV startTimer(): isReachable=false, refresh data...")
                    stopPlayTimer()
                    retryPathFetch()
                }
            }
        }, 1000, 1000)
    }

    /**
     * Same timing as the play timer. If the player reaches STATE_READY within 19 ticks, the
     * watchdog stops and hides the spinner. At tick 20 without it, a new path is fetched.
     */
    private fun startNoPlayingTimer() {
        if (noPlayingTimer != null) stopNoPlayingTimer()

        noPlayingTicks = 0
        noPlayingTimer = Timer()
        noPlayingTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (++noPlayingTicks < 20) {
                    if (playerState == Player.STATE_READY) {
                        Logger.print("EVV startTimerForNoPlaying(): STATE_READY")
                        stopNoPlayingTimer()
                        setVideoLoading(false)
                    }
                } else {
                    Logger.print("EVV startTimerForNoPlaying(): STATE_IDLE, refresh data...")
                    stopNoPlayingTimer()
                    retryPathFetch()
                }
            }
        }, 1000, 1000)
    }

    /**
     * Does nothing to a null timer, so it can be called repeatedly. Clearing the field lets
     * startPlayTimer see that none is running.
     */
    private fun stopPlayTimer() {
        Logger.print("EVV stopTimer()....")
        playTimer?.cancel()
        playTimer?.purge()
        playTimer = null
    }

    private fun stopNoPlayingTimer() {
        Logger.print("EVV stopTimerForNoPlaying()....")
        noPlayingTimer?.cancel()
        noPlayingTimer?.purge()
        noPlayingTimer = null
    }

    /**
     * Runs checkSourceReachable on a new thread, and the play timer picks up its result through
     * sourceReachable.
     */
    private fun startPathThread() {
        // 异步判断
        val activity = this
        Thread {
            runSourceCheck(activity)
        }.start()
    }

    /**
     * Both the back key and the action bar home item ask before leaving, and confirming goes
     * through finishPlayback.
     */
    private fun confirmExit() {
        val activity = this
        ToastUtil.showConfirmDialog(
            this,
            message = "要退出播放窗口吗？",
            onConfirm = { exitOnConfirm(activity) }
        )
    }

    /**
     * Posts the spinner change, so timer and worker threads can call this.
     */
    private fun setVideoLoading(loading: Boolean) {
        val activity = this
        runOnUiThread {
            applyVideoLoading(activity, loading)
        }
    }

    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * The binding must exist before setupPlayer, and the listeners must be set before
     * startPreparing begins the first fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPlayerMediaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (!initIntentData()) return
        applyNavBarPadding()
        setupNothing()
        setupPlayer()
        startPreparing()
    }

    /**
     * Both timers stop before the player is released, so no later tick starts playback or a fetch.
     */
    override fun onDestroy() {
        stopPlayTimer()
        stopNoPlayingTimer()
        binding.videoView.pausePlayer()
        binding.videoView.releasePlayer()

        super.onDestroy()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            confirmExit()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * wasPlaying is recorded before super.onPause. On API 23 and below the player is paused and
     * released here, unless CbpPreferences.isLoaded is set.
     */
    override fun onPause() {
        wasPlaying = binding.videoView.isPlaying()
        super.onPause()

        if (!CbpPreferences.instance.isLoaded && Util.SDK_INT <= Build.VERSION_CODES.M) {
            binding.videoView.pausePlayer()
            binding.videoView.releasePlayer()
        }
    }

    /**
     * Clears wasPlaying so that path retries work again. On API 23 and below the player is created
     * here, matching the release in onPause.
     */
    override fun onResume() {
        wasPlaying = false

        super.onResume()

        if (::binding.isInitialized && Util.SDK_INT <= Build.VERSION_CODES.M) {
            binding.videoView.initPlayer()
        }
    }

    /**
     * Above API 23 the player is created here and released in onStop, unless isLoaded is set.
     */
    override fun onStart() {
        super.onStart()

        if (::binding.isInitialized && Util.SDK_INT > Build.VERSION_CODES.M) {
            binding.videoView.initPlayer()
        }
    }

    override fun onStop() {
        super.onStop()

        if (!CbpPreferences.instance.isLoaded && Util.SDK_INT > Build.VERSION_CODES.M) {
            binding.videoView.pausePlayer()
            binding.videoView.releasePlayer()
        }
    }
}
