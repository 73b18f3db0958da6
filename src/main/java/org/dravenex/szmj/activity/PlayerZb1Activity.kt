/*
 * Plays a TV channel, chosen from the channel data loaded when the activity is built, in a video
 * view, and fetches a new network path when playback fails or stalls. onCreate loads the saved
 * per-channel selections, wires the player callbacks and picks the current channel, then starts a
 * background path fetch. A fetched path leads through restartPlaying, startPlayingNow and
 * refreshPlayback to preparePlayback, which builds the play source. Player errors and a 20-second
 * no-play watchdog lead to triggerChannelSwitch, which fetches another path. The flags
 * isGettingPath and isExiting are shared with the fetch thread and the timer thread, and UI work
 * from those threads is posted through runOnUiThread.
 */
package org.dravenex.szmj.activity

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.ContentFrameLayout
import androidx.preference.PreferenceManager
import app.cache.ChannelSelection
import app.cache.DaoHolder
import app.common.DateUtils
import app.common.ImageUtil
import app.common.LinkUtils
import app.common.Logger
import app.common.ProtocolUtils
import app.common.SignUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Timeline
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import app.media.MediaDataStore
import app.net.BridgePathManager
import app.net.PathResult
import app.net.ScanPurpose
import org.s112.szmj.R
import org.dravenex.szmj.bean.SwitchRatioModel
import org.dravenex.szmj.bean.SwitchVideoModel
import org.dravenex.szmj.bean.szzd.TimeTable
import org.dravenex.szmj.databinding.ActivityPlayerZb1Binding
import org.dravenex.szmj.exoplayer.ui.ExoVideoView
import play.PlaySource
import player.ChangeRatioListener
import player.ChangeResolutionListener
import player.ChangeSourceListener
import app.settings.CbpPreferences
import app.util.PrefUtils.putPref
import app.util.PrefUtils.putResPrefIn
import app.util.showAlertDialog
import app.util.showConfirmDialog
import app.util.showInfoToast
import app.util.showPermissionDialog
import app.util.showToast

/**
 * The channel fields are filled in init, before onCreate runs, so onCreate can finish early when
 * no usable channel exists.
 */
class PlayerZb1Activity : SimpleBaseActivity() {

    /**
     * Helpers that take the activity as an explicit parameter; most run inside runOnUiThread
     * blocks or view listeners set up in initPlayerView.
     */
    companion object {

        private fun finishFromCallback(activity: PlayerZb1Activity) {
            activity.finishActivity()
        }

        private fun ignoreRequest() {}

        /**
         * The "don't ask again" choice writes false both to the stored preference and to the
         * in-memory CbpPreferences flag, so requestWriteSettingsPermission returns at its first
         * check from then on.
         */
        private fun denyWriteSettingsForever(activity: PlayerZb1Activity) {
            putResPrefIn(activity, R.string.pref_key_enable_request_permission_to_set_system_settings, false)
            CbpPreferences.isRequestPermissionToSetSystemSettings = false
        }

        private fun openWriteSettings(activity: PlayerZb1Activity) {
            ImageUtil.openWriteSettings(activity)
        }

        private fun finishAfterError(activity: PlayerZb1Activity) {
            activity.finishActivity()
        }

        /**
         * Once exiting, errors are ignored. A source error gets one reload: the first raises
         * retryCount to 1 and refreshes playback; the second raises it to 2, resets it to 0,
         * releases the player and switches path. Renderer and unexpected errors switch at once,
         * and remote errors are only logged. Any exception thrown while handling stops both
         * timers, releases the player and shows a dialog whose confirm finishes the activity.
         */
        private fun onPlayerError(activity: PlayerZb1Activity, view: ExoVideoView, e: ExoPlaybackException?) {
            if (activity.isExiting) return

            // With a null error the message falls back to "unknown error", and the when below
            // matches no branch, so nothing else happens.
            val message = e?.let {
                "[e.getMessage() = ${it.message}, e.getSourceException() = ${it.cause?.message}]"
            } ?: "未知错误"
            try {
                // 错误类型：0 SOURCE，1 RENDERER，2 UNEXPECTED，3 REMOTE
                when (e?.type) {
                    0 -> {
                        Logger.print("EVV: onExoPlayerPlayerError = TYPE_SOURCE -> $message")
                        activity.retryCount++
                        if (activity.retryCount > 1) {
                            activity.retryCount = 0
                            view.releasePlayer()
                            activity.triggerChannelSwitch()
                        } else {
                            Logger.print(String.format(Locale.getDefault(), "EVV: 正在做第%d次加载努力，请稍候...", activity.retryCount))
                            activity.showChannelToast(1, String.format(Locale.getDefault(), "正在加载...", activity.retryCount))
                            activity.refreshPlayback()
                        }
                    }
                    1 -> {
                        Logger.print("EVV: onExoPlayerPlayerError = TYPE_RENDERER -> $message")
                        activity.triggerChannelSwitch()
                    }
                    2 -> {
                        Logger.print("EVV: onExoPlayerPlayerError = TYPE_UNEXPECTED -> $message")
                        activity.triggerChannelSwitch()
                    }
                    3 -> {
                        Logger.print("EVV: onExoPlayerPlayerError = TYPE_REMOTE -> $message")
                    }
                }
            } catch (ex: Exception) {
                Logger.printTagged(activity.TAG, ex.stackTraceToString())
                activity.stopTimer()
                activity.stopTimerForNoPlaying()
                view.releasePlayer()
                val msg = "遇到异常1：${ex.message ?: "未知错误"}。\n暂时退出播放界面，请稍后再试。"
                activity.showAlertDialog(message = msg, onConfirm = { finishAfterError(activity) })
            }
        }

        private fun runRestart(activity: PlayerZb1Activity) {
            activity.startPlayingNow()
        }

        /**
         * preparePlayback returns false when there is no stored path or the view refuses the
         * source; then the retries are reset, the player is released and a new path is requested.
         */
        private fun playOrSwitchChannel(activity: PlayerZb1Activity) {
            if (!activity.preparePlayback()) {
                activity.retryCount = 0
                activity.binding.videoView.releasePlayer()
                activity.triggerChannelSwitch()
            }
        }

        /**
         * Both timers are stopped so the no-play watchdog cannot start another switch while a path
         * is being fetched.
         */
        private fun resetPlayerOnSwitch(activity: PlayerZb1Activity) {
            activity.stopTimer()
            activity.stopTimerForNoPlaying()
            activity.binding.videoView.showLoading()
        }

        /**
         * Every timeline change recomputes the current and next programme and pushes them to the
         * view.
         */
        private fun onTimelineChanged(activity: PlayerZb1Activity, timeline: Timeline?, reason: Int) {
            Logger.print("EVV: setOnExoPlayerTimelineChanged")
            activity.updateTimeTable()
        }

        /**
         * The player is paused first, and the activity finishes 200 ms later on the main looper.
         */
        private fun onFinishClicked(view: ExoVideoView, activity: PlayerZb1Activity, v: View) {
            view.pausePlayer()
            Handler(Looper.getMainLooper()).postDelayed({
                activity.finishActivity()
            }, 200)
        }

        /**
         * The dialog is shown only when the global flag allows it, on API 23 or later, and when
         * the default-preferences boolean is true (true if missing). Grant opens the system
         * write-settings screen, deny drops only this request, and "don't ask again" calls
         * denyWriteSettingsForever.
         */
        private fun requestWriteSettingsPermission(activity: PlayerZb1Activity) {
            if (!CbpPreferences.isRequestPermissionToSetSystemSettings) return
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            if (!prefs.getBoolean("deny_request_for_writing_system_settings_forever", true)) return
            val content = "播放节目时，在屏幕的左、右两半部分上下滑动分别可以调节屏幕亮度和音量大小。\n" +
                    "调节屏幕亮度需要您授予程序可修改系统设置的权利，请您选择“授予”，并在随后出现的" +
                    "系统界面中给予本程序此权限；或者选择“不再询问”，拒绝所有此项请求，程序将不再询问，" +
                    "但您可在程序设置中选择再次允许询问；或选择“拒绝”，仅拒绝本次请求。"
            activity.showPermissionDialog(
                "权限请求提示", content,
                "授予", { openWriteSettings(activity) },
                "拒绝", { ignoreRequest() },
                "不再询问", { denyWriteSettingsForever(activity) }
            )
        }

        private fun triggerChannelSwitch(activity: PlayerZb1Activity) {
            activity.triggerChannelSwitch()
        }

        private fun finishFromDialog(activity: PlayerZb1Activity) {
            activity.finishActivity()
        }

        private fun applyLoadingVisible(activity: PlayerZb1Activity, visible: Boolean) {
            val view = activity.binding.videoView
            view.setLoading(visible)
        }

        private fun showAddDataFailedToast(activity: PlayerZb1Activity) {
            activity.showToast("添加数据失败！")
        }

        /**
         * The resize mode is the position of currentRatio in resizeModeNames, so "全屏" gives 1; a
         * ratio name not in that list gives -1 here.
         */
        private fun applyVideoViewState(activity: PlayerZb1Activity) {
            val view = activity.binding.videoView
            view.setDisplayName(activity.currentChannel)
            view.setResolutionName(activity.currentVideoName)
            view.resizeMode = activity.resizeModeNames.indexOf(activity.currentRatio)
        }

        private fun finishFromDialogRetry(activity: PlayerZb1Activity) {
            activity.finishActivity()
        }

        /**
         * Code 0 means no usable path was found, and code 1 means the current channel cannot play.
         * Both dialogs finish the activity on confirm, and any other code shows nothing.
         */
        private fun showPlaybackDialog(code: Int, activity: PlayerZb1Activity) {
            if (code == 0) {
                activity.showAlertDialog(
                    message = "未找到适合播放的通道。\n请选择“确定”退出，过一些时间再尝试！",
                    onConfirm = { finishFromDialogRetry(activity) }
                )
            } else if (code == 1) {
                activity.showAlertDialog(
                    message = "当前频道暂时不能正常播放，按“确认”退出后，从新打开或过一些时间再尝试！",
                    onConfirm = { finishFromCallback(activity) }
                )
            }
        }

        /**
         * Code 0 announces a switch to the stored path, code 2 announces the path now in use, and
         * code 1 shows the given message. Codes 0 and 2 show nothing while mediaPath is null.
         */
        private fun showToastByCode(code: Int, activity: PlayerZb1Activity, message: String, show: Boolean) {
            if (code == 0) {
                val path = activity.mediaPath
                if (path != null) {
                    val msg = "...切换至通道 ${path.formatPathId()}[${path.label}] 播放..."
                    activity.showInfoToast(msg, false, false)
                }
            } else if (code == 1) {
                activity.showToast(message, show)
            } else if (code == 2) {
                val path = activity.mediaPath
                if (path != null) {
                    val msg = "...使用通道 ${path.formatPathId()}[${path.label}] 播放..."
                    activity.showInfoToast(msg, false, false)
                }
            }
        }

        /**
         * cmd 0 hides the buffering spinner and shows the overlay with the message; cmd 1 hides
         * the overlay and clears its text. Other values change nothing.
         */
        private fun applyLoadingState(activity: PlayerZb1Activity, cmd: Int, message: String) {
            val state = activity.binding.loadingState
            if (cmd == 0) {
                activity.setLoadingVisible(false)
                state.container.visibility = View.VISIBLE
                state.message.text = message
            } else if (cmd == 1) {
                state.container.visibility = View.GONE
                state.message.text = ""
            }
        }

        private fun startNoPlayingTimer(activity: PlayerZb1Activity) { activity.startTimerForNoPlaying() }
        private fun stopNoPlayingTimer(activity: PlayerZb1Activity) { activity.stopTimerForNoPlaying() }
        private fun setBufferingState(activity: PlayerZb1Activity, buffer: Boolean) { activity.setLoadingVisible(buffer) }

        /**
         * Runs on the thread started in fetchOneFinalPath. All UI changes go through
         * runOnUiThread helpers.
         */
        private fun doFetchPath(activity: PlayerZb1Activity) {
            // Paths are backed up before one final media path is fetched. A path whose source is
            // "SRC_STOP" hides the overlay and shows the no-path dialog. Any other path is stored
            // and announced, and playback restarts. The finally block clears isGettingPath on
            // every outcome, including the early return, so the next prepareToGetPath can start a
            // fetch.
            try {
                BridgePathManager.getInstance().backupPaths()
                val path = BridgePathManager.getInstance().fetchOneFinalPath(ScanPurpose.FOR_MEDIA)
                // The screen was left while the path was fetched: nothing is played any more.
                if (activity.isExiting) return
                if (path != null) {
                    Logger.print("MA: fetchOneFinalPath(): ${path.pathSource}....")
                    if (path.pathSource == "SRC_STOP") {
                        activity.setLoadingState(1, "")
                        activity.showErrorDialog(0)
                    } else {
                        activity.mediaPath = path
                        Logger.print("MA: 获得了一个 path = ${path.pathUrl}")
                        // The first successful fetch shows the "using path" toast (code 2), and
                        // later ones show the "switching to path" toast (code 0).
                        activity.showChannelToast(if (activity.isFirstFetch) 2 else 0, "")
                        activity.isFirstFetch = false
                        activity.restartPlaying()
                        activity.setLoadingState(1, "")
                    }
                } else {
                    Logger.print("MA: fetchOneFinalPath(): path = null")
                    activity.isGettingPath = false
                    activity.showErrorDialog(0)
                }
            } catch (ex: Exception) {
                Logger.printTagged("MA", ex.message.toString())
                activity.showErrorDialog(0)
            } finally {
                activity.isGettingPath = false
            }
        }
    }

    private val TAG = "PlayerZb1Activity"
    private lateinit var binding: ActivityPlayerZb1Binding

    // —— 媒体通道 ——
    private val channelMap: LinkedHashMap<String, List<SwitchVideoModel>>
    /**
     * The names keep the map's insertion order, so an index here matches the order of the data and
     * of the source list given to the view.
     */
    private val channelNames: List<String>

    private var currentChannel: String = ""
    private var currentUrl: String = ""
    private var currentVideoName: String = ""
    private var currentRatio: String = ""
    private var videoNames = mutableListOf<String>()
    /**
     * Assigned in loadCurrentChannel; reading it before that call throws.
     */
    private lateinit var lstSwitchVideoModel: List<SwitchVideoModel>

    /**
     * Both lists hold the same names in the same order, and each model's index equals its
     * position, so an index found in one list is valid for the other.
     */
    private val resizeModeNames = listOf("原始", "全屏", "高度自适应", "宽度自适应")
    private val ratioModels = listOf(
        SwitchRatioModel("原始", 0),
        SwitchRatioModel("全屏", 1),
        SwitchRatioModel("高度自适应", 2),
        SwitchRatioModel("宽度自适应", 3)
    )

    /**
     * The rows for id 0 come from the DAO. New selections are inserted at the front, so
     * findSavedSettingIndex finds a channel's newest row first.
     */
    private var savedSettings: MutableList<ChannelSelection> = ArrayList()

    // —— 时间表 ——
    private var currentTimeTable: TimeTable? = null
    private var nextTimeTable: TimeTable? = null
    /**
     * Per-mille share (0 to 1000) of the time elapsed between the current programme's start and
     * the next one's.
     */
    private var barProgress = 0

    // —— 播放器状态（1 空闲，2 缓冲，3 就绪，4 结束） ——
    private var playerState = 1
    private var previousPlayerState = 1
    private var retryCount = 0
    /**
     * Starts true, is set false in onResume and records in onPause whether the view was playing.
     * While it is true, triggerChannelSwitch returns without fetching.
     */
    @Volatile private var isPlayingBeforePause = true

    // —— 通道切换控制 ——
    @Volatile private var isGettingPath = false        // 可能被多个线程访问
    private var pendingSwitchCount = 0          // 切换通道次数，播放就绪后清零
    /**
     * Position of the current channel's row in savedSettings, or -1 when it has none.
     */
    private var selectedVideoIndex = -1
    private var isFirstFetch = true

    // —— 路径 ——
    private var mediaPath: PathResult? = null

    /**
     * Volatile because the path-fetch thread and player callbacks read it to stop acting once
     * finishActivity has run.
     */
    @Volatile private var isExiting = false

    private var playTimer: Timer? = null
    private var noPlayingTimer: Timer? = null

    /**
     * Seconds counted by the no-play watchdog, reset to 0 each time it starts.
     */
    var timerTicks = 0

    /**
     * A channel is kept only if its name is not blank and its playlist is not empty. A repeated
     * channel name replaces the earlier playlist but keeps the first position, as LinkedHashMap
     * keeps insertion order on re-put.
     */
    init {
        val map = LinkedHashMap<String, List<SwitchVideoModel>>()
        val data = MediaDataStore.getSzzdData()
        data?.xtr?.forEach { xtrItem ->
            val ch = xtrItem.channel
            if (!ch.isNullOrBlank()) {
                xtrItem.playlist?.takeIf { it.isNotEmpty() }?.let { list ->
                    map[ch] = list.map { p -> SwitchVideoModel(p.name, p.url) }
                }
            }
        }
        channelMap = map
        channelNames = map.keys.toList()
    }

    /**
     * videoNames mirrors the names of lstSwitchVideoModel in order, so an index in one is the same
     * entry in the other.
     */
    private fun updateVideoNames() {
        videoNames.clear()
        lstSwitchVideoModel.forEach { videoNames.add(it.name) }
    }

    /**
     * isExiting is set before finish so the fetch thread, the error handler and the state listener
     * stop reacting.
     */
    private fun finishActivity() {
        isExiting = true
        finish()
    }

    /**
     * Only on large screens does the content frame get bottom padding equal to the navigation bar
     * height.
     */
    private fun applyNavigationPadding() {
        if (SignUtils.isLargeScreen(this)) {
            val frame = window.decorView.findViewById<ContentFrameLayout>(android.R.id.content)!!
            frame.setPadding(0, 0, 0, getNavigationBarHeight())
        }
    }

    /**
     * A device with neither a permanent menu key nor a back key is taken to have an on-screen bar,
     * and its height is read from the system dimension; otherwise the height is 0.
     */
    private fun getNavigationBarHeight(): Int {
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        return if (!hasMenuKey && !hasBackKey) {
            val resourceId = resources.getIdentifier(
                "navigation_bar_height", "dimen", "android"
            )
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    private fun loadSavedSettings() {
        val dao = DaoHolder.getInstance()
        savedSettings = dao.getChannelSelections(0).toMutableList()
    }

    private fun initPlaceholder() {}

    /**
     * The stored "TvChannel" name is used if it is in channelNames; otherwise it falls back to the
     * first channel, which is written back. Example: a stored name missing from the data selects
     * channelNames[0]. Called from onCreate and from every refreshPlayback, so a preference
     * written by selectChannel takes effect here.
     */
    private fun loadCurrentChannel() {
        if (channelNames.isEmpty()) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val storedChannel = prefs.getString("TvChannel", "") as String
        val initialIndex = if (storedChannel.isEmpty() || channelNames.indexOf(storedChannel) == -1) {
            0
        } else {
            channelNames.indexOf(storedChannel)
        }
        currentChannel = channelNames[initialIndex]
        putPref(this, "TvChannel", currentChannel)

        // The !! holds because channelNames are the keys of channelMap.
        lstSwitchVideoModel = channelMap[currentChannel]!!
        updateVideoNames()

        // Without a saved row, the first resolution and first ratio become the defaults and are
        // inserted through the DAO; otherwise the row's values are used, and empty values fall
        // back to those same defaults.
        selectedVideoIndex = findSavedSettingIndex()
        if (selectedVideoIndex == -1) {
            // first-time: create default settings
            currentVideoName = videoNames[0]
            currentRatio = resizeModeNames[0]
            val result = DaoHolder.getInstance().ensureChannelSelection(
                0, currentChannel, currentVideoName, currentRatio
            )
            if (result != null) {
                savedSettings.add(result)
            } else {
                runOnUiThread { showAddDataFailedToast(this) }
            }
        } else {
            currentVideoName = savedSettings[selectedVideoIndex].resolution
            if (currentVideoName.isEmpty()) currentVideoName = videoNames[0]

            currentRatio = savedSettings[selectedVideoIndex].ratio
            if (currentRatio.isEmpty()) currentRatio = resizeModeNames[0]
        }

        val videoIndex = findVideoIndex(currentVideoName)
        // An unknown resolution name maps to index 0, so the URL falls back to the channel's first
        // entry.
        currentUrl = lstSwitchVideoModel[videoIndex].url

        runOnUiThread { applyVideoViewState(this) }
    }

    private fun findSavedSettingIndex(): Int {
        for (i in savedSettings.indices) {
            if (savedSettings[i].channel == currentChannel) return i
        }
        return -1
    }

    /**
     * A null, empty or unknown name gives 0.
     */
    private fun findVideoIndex(name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        lstSwitchVideoModel.forEachIndexed { i, item -> if (item.name == name) return i }
        return 0
    }

    private fun findRatioIndex(name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        ratioModels.forEachIndexed { i, item -> if (item.name == name) return i }
        return 0
    }

    /**
     * Returns the entry whose start is at or after time and before the next entry's start; the
     * last entry covers everything after its start. Times compare as strings, so the search works
     * only for sorted, same-width times. Example: ["08:00","12:00","20:00"] gives 1 for "13:30", 2
     * for "21:00" and -1 for "07:00".
     */
    private fun findTimeTableIndex(time: String, list: List<TimeTable>): Int {
        for (i in list.indices) {
            if (i == list.size - 1) {
                return if (time >= list[i].time) i else -1
            }
            if (time >= list[i].time && time < list[i + 1].time) return i
        }
        return -1
    }

    /**
     * Takes the current channel's daily schedules dated from today to tomorrow (compared as
     * strings). list[0] is read as today's list and list[1] as tomorrow's. With fewer than two
     * days, all schedule state is cleared. If the current time is before today's first entry, it
     * returns early and leaves the old values and the view unchanged.
     */
    private fun updateTimeTable() {
        val dateFormat = DateUtils.getDateFormat()
        val currentDayString = DateUtils.formatNow(dateFormat)
        val nextDayString = DateUtils.formatTime(DateUtils.addDays(Date(), 1), DateUtils.getDateFormat())

        val data = MediaDataStore.getSzzdData()

        val list = data?.xtr
            ?.firstOrNull { it.channel == currentChannel }
            ?.schedules
            ?.filter { d -> d.date >= currentDayString && d.date <= nextDayString }
            ?.map { it.schedule }
            ?.toMutableList() ?: mutableListOf()

        if (list.size < 2) {
            currentTimeTable = null
            nextTimeTable = null
            barProgress = 0
            Logger.print("未获取到“$currentChannel”的有效时间表！")
            return
        }

        Logger.print("list = \n${list.joinToString("\n")}\n")

        val currentDayStr = DateUtils.formatNow(DateUtils.getSlashDateFormat())
        val nextDayStr = DateUtils.formatTime(
            DateUtils.addDays(null, 1), DateUtils.getSlashDateFormat()
        )
        val currentTimeStr = DateUtils.formatNow(DateUtils.getTimeFormat())
        Logger.print("updateTimeTable: currentDayString=$currentDayStr, nextDayString=$nextDayStr, currentTime=$currentTimeStr")

        val idx = findTimeTableIndex(currentTimeStr, list[0])
        if (idx == -1) return

        currentTimeTable = list[0][idx]
        val startDateTime = "$currentDayStr ${currentTimeTable?.time ?: ""}"

        // After today's last programme, the next one is tomorrow's first, so the end time uses
        // tomorrow's date.
        val endDateTime: String = if (idx == list[0].size - 1) {
            nextTimeTable = list[1][0]
            "$nextDayStr ${nextTimeTable?.time ?: ""}"
        } else {
            nextTimeTable = list[0][idx + 1]
            "$currentDayStr ${nextTimeTable?.time ?: ""}"
        }

        val startTime = DateUtils.parse(startDateTime, DateUtils.getSlashMinuteFormat())?.time ?: 0L
        val endTime = DateUtils.parse(endDateTime, DateUtils.getSlashMinuteFormat())?.time ?: 0L

        // Example: start 20:00, end 21:00, now 20:15 gives 1000 × 15 / 60 = 250. The product is
        // computed in Long before toInt.
        barProgress = if (startTime != endTime) {
            (1000 * (Date().time - startTime) / (endTime - startTime)).toInt()
        } else {
            0
        }

        Logger.print("time = $currentTimeStr, pos = $idx, title = [${currentTimeTable?.toTimeString()}, ${nextTimeTable?.toTimeString()}]" +
                "currentBarProgress = $barProgress")

        updateProgramInfo()
    }

    /**
     * Null tables show empty text; the progress goes to the view as per-mille.
     */
    private fun updateProgramInfo() {
        binding.videoView.setProgramName(currentTimeTable?.title ?: "")
        binding.videoView.setNextProgramName(nextTimeTable?.title ?: "")
        binding.videoView.setCurrentTime(currentTimeTable?.time ?: "")
        binding.videoView.setEndTime(nextTimeTable?.time ?: "")
        binding.videoView.setProgress(barProgress)
    }

    /**
     * The schedule is refreshed first, and the method returns false when no path is stored. The
     * path URL is Base64-encoded twice and combined with the channel URL by
     * ProtocolUtils.getUsableUrl. The view gets the channel name, copies of the resolution models
     * and the resize mode. The result of setPlayerSource decides, in playOrSwitchChannel, whether
     * a path switch follows.
     */
    private fun preparePlayback(): Boolean {
        showToast("正在准备播放，请稍候…")
        updateTimeTable()

        val path = mediaPath ?: return false
        val rawUrl = path.pathUrl

        val encodedUrl = LinkUtils.encodeBase64Twice(rawUrl)
        val usable = ProtocolUtils.getUsableUrl(lastPath = encodedUrl, pageIdUrl = currentUrl)
        Logger.print(" ===> XTR-ZB: setMediaSource = $usable")

        val source = PlaySource(currentVideoName, usable)
        binding.videoView.setDisplayName(currentChannel)
        binding.videoView.setResolutionList(
            lstSwitchVideoModel.map { m -> SwitchVideoModel(m.name, m.url) }
        )
        // An unknown ratio name gives index 0 and so mode 0, unlike the indexOf lookup in
        // applyVideoViewState.
        binding.videoView.resizeMode = ratioModels[findRatioIndex(currentRatio)].index
        return binding.videoView.setPlayerSource(source)
    }

    /**
     * The channel is reloaded so changes to the preference or the saved rows apply, then
     * preparation is posted to the UI thread. An exception only shows a toast.
     */
    private fun refreshPlayback() {
        try {
            setLoadingVisible(false)
            loadCurrentChannel()
            runOnUiThread { playOrSwitchChannel(this) }
        } catch (ex: Exception) {
            showToast("遇到异常：${ex.message ?: "未知错误"}")
        }
    }

    private fun initPlayerView() {
        binding.loadingState.container.visibility = View.GONE
        binding.videoView.setPlayType(true)

        binding.videoView.setOnRequestWritingSystemSettingsPermission {
            requestWriteSettingsPermission(this)
        }

        binding.videoView.setOnExoPlayerPlayerError { error ->
            onPlayerError(this, binding.videoView, error)
        }

        // previousPlayerState is recorded before every change so that an idle state reached from
        // buffering or ready starts the watchdog, while idle after idle or ended does not. This
        // happens only when nothing was playing before the pause or the view is playing now.
        binding.videoView.setOnExoPlayerStateChanged(object : ExoVideoView.PlayerStateListener {
            override fun onStateChanged(state: Int) {
                if (isExiting) return

                previousPlayerState = playerState
                playerState = state
                when (state) {
                    1 -> {
                        Logger.print("EVV: onExoPlayerStateChanged = STATE_IDLE")
                        setLoadingState(1, "")
                        setBufferingState(this@PlayerZb1Activity, false)

                        if (!isPlayingBeforePause || binding.videoView.isPlayingNow) {
                            if (previousPlayerState != 1
                                && previousPlayerState != 4
                            ) {
                                Logger.print("EVV: onExoPlayerStateChanged = STATE_IDLE, startTimerForNoPlaying()...")
                                startNoPlayingTimer(this@PlayerZb1Activity)
                            }
                        }
                    }
                    2 -> {
                        Logger.print("EVV: onExoPlayerStateChanged = STATE_BUFFERING")
                        setBufferingState(this@PlayerZb1Activity, true)
                    }
                    // Reaching ready clears the switch count and stops the watchdog, ending a
                    // stall check.
                    3 -> {
                        Logger.print("EVV: onExoPlayerStateChanged = STATE_READY, stopTimerForNoPlaying()...")
                        setLoadingState(1, "")
                        setBufferingState(this@PlayerZb1Activity, false)
                        setPendingSwitchCount(0)
                        stopNoPlayingTimer(this@PlayerZb1Activity)
                    }
                    4 -> {
                        Logger.print("EVV: onExoPlayerStateChanged = STATE_ENDED, stopTimerForNoPlaying()...")
                        stopNoPlayingTimer(this@PlayerZb1Activity)
                    }
                }
            }
        })

        binding.videoView.setOnExoPlayerTimelineChanged { timeline, reason ->
            onTimelineChanged(this, timeline, reason)
        }

        // The source menu lists channelNames, so a menu position is the index selectChannel
        // expects.
        binding.videoView.setSourceList(channelNames)
        binding.videoView.setRatioList(ratioModels.map { m -> SwitchRatioModel(m.name, m.index) })

        binding.videoView.setFinishListener { v -> onFinishClicked(binding.videoView, this, v) }
        binding.videoView.setChangeSourceListener(ChangeSourceListener(this, binding.videoView))
        binding.videoView.setChangeResolutionListener(ChangeResolutionListener(this, binding.videoView))
        binding.videoView.setChangeRatioListener(ChangeRatioListener(this, binding.videoView))

        binding.videoView.setOnSwitchPath { triggerChannelSwitch(this) }

        // Orientation is read once at setup.
        val isPortrait = binding.videoView.resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT
        binding.videoView.setPortrait(isPortrait)
    }

    private fun showChannelToast(code: Int, message: String = "", show: Boolean = false) {
        runOnUiThread { showToastByCode(code, this, message, show) }
    }

    // ========== 通道切换：扫描路径并刷新播放 ==========

    private fun prepareToGetPath() {
        // A fetch already running makes further switch requests return here.
        if (isGettingPath) return

        Logger.print("prepareToGetPath -> 准备切换通道, isGettingPath = $isGettingPath")
        runOnUiThread { resetPlayerOnSwitch(this) }

        setLoadingState(0, "正在获取通道，请稍后...")
        if (!isGettingPath) {
            isGettingPath = true
            fetchOneFinalPath()
        }
    }

    private fun fetchOneFinalPath() {
        Logger.print("MA: fetchOneFinalPath()....")
        // The fetch runs on a new thread; doFetchPath posts its UI changes back with runOnUiThread
        // helpers.
        Thread { doFetchPath(this) }.start()
    }

    /**
     * The watchdog is stopped first so counting from the old stream cannot start a switch during
     * the restart.
     */
    private fun startPlayingNow() {
        stopTimerForNoPlaying()
        setLoadingVisible(true)

        binding.videoView.setDisplayName(currentChannel)
        binding.videoView.setResolutionList(
            lstSwitchVideoModel.map { m -> SwitchVideoModel(m.name, m.url) }.toList()
        )
        binding.videoView.resizeMode = resizeModeNames.indexOf(currentRatio)

        showChannelToast(2, "")
        refreshPlayback()
    }

    /**
     * A channel chosen in the channel menu: it is kept for the next start and played.
     */
    fun selectChannel(index: Int) {
        // Only the preference is written; loadCurrentChannel, reached through refreshPlayback,
        // reads it back. An index outside channelNames throws.
        putPref(this, "TvChannel", channelNames[index])
        startPlayingNow()
    }

    /**
     * A resolution chosen in the resolution menu: saved for this channel, newest first, and
     * played.
     */
    fun selectResolution(index: Int) {
        // A null result from ensureChannelSelection adds nothing. The new row goes to the front so
        // loadCurrentChannel, run by refreshPlayback, finds it first and picks up its resolution.
        DaoHolder.getInstance().ensureChannelSelection(0, currentChannel, lstSwitchVideoModel[index].name, currentRatio)
            ?.let { savedSettings.add(0, it) }
        refreshPlayback()
    }

    /**
     * A picture ratio chosen in the ratio menu: saved for this channel and applied.
     */
    fun selectRatio(index: Int) {
        // The ratio is applied to the view at once, without reloading the stream.
        DaoHolder.getInstance().ensureChannelSelection(0, currentChannel, currentVideoName, resizeModeNames[index])
            ?.let { savedSettings.add(0, it) }
        currentRatio = resizeModeNames[index]
        binding.videoView.resizeMode = index
    }

    /**
     * Nothing happens while isPlayingBeforePause is true. Otherwise the count is raised and
     * prepareToGetPath runs, which ignores the call if a fetch is in progress.
     */
    private fun triggerChannelSwitch() {
        if (isPlayingBeforePause) return
        pendingSwitchCount++
        prepareToGetPath()
    }

    private fun restartPlaying() {
        Logger.print("start playing again...")
        runOnUiThread { runRestart(this) }
    }

    /**
     * The order matters: saved settings must be loaded before loadCurrentChannel looks up rows,
     * callbacks are wired before any playback, and playback itself starts only after the first
     * path fetch succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerZb1Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without data or a usable channel in it, the activity returns result code 6 and finishes
        // before any player setup.
        if (!MediaDataStore.hasXtr() || channelNames.isEmpty()) {
            setResult(6)
            finish()
            return
        }

        loadSavedSettings()
        initPlaceholder()
        applyNavigationPadding()
        initPlayerView()
        loadCurrentChannel()
        scheduleChannelSwitch()
    }

    // 退出确认
    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * Timers are cancelled before the player is released so no TimerTask acts on the released
     * view.
     */
    override fun onDestroy() {
        stopTimer()
        stopTimerForNoPlaying()
        binding.videoView.pausePlayer()
        binding.videoView.releasePlayer()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            confirmExit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The playing state is recorded before pausing. On API 23 and older, the player is released
     * here when CbpPreferences.isLoaded is false, and onStop does this on newer versions.
     * Exceptions are swallowed.
     */
    override fun onPause() {
        isPlayingBeforePause = binding.videoView.isPlayingNow
        super.onPause()
        try {
            if (!CbpPreferences.isLoaded && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                binding.videoView.pausePlayer()
                binding.videoView.releasePlayer()
            }
        } catch (ex: Exception) {
            // ignore
        }
    }

    override fun onResume() {
        // Cleared on resume so triggerChannelSwitch can act while the screen is in front.
        isPlayingBeforePause = false
        super.onResume()
        try {
            // On API 23 and older the player resumes here, and on newer versions in onStart,
            // matching the split between onPause and onStop.
            if (::binding.isInitialized && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                binding.videoView.resumePlayer()
            }
            if (::binding.isInitialized) {
                updateTimeTable()
            }
        } catch (ex: Exception) {
            // ignore
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            if (::binding.isInitialized && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                binding.videoView.resumePlayer()
            }
        } catch (ex: Exception) {
            // ignore
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            if (!CbpPreferences.isLoaded && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                binding.videoView.pausePlayer()
                binding.videoView.releasePlayer()
            }
        } catch (ex: Exception) {
            // ignore
        }
    }

    private fun setLoadingState(cmd: Int, message: String = "") {
        runOnUiThread { applyLoadingState(this, cmd, message) }
    }

    /**
     * A running watchdog is replaced. Ticks come every second after a one-second delay on the
     * Timer's own thread. Ticks 1 to 19 stop the watchdog once the state is ready (3); tick 20,
     * about 20 s without ready, stops it and requests a path switch.
     */
    private fun startTimerForNoPlaying() {
        if (noPlayingTimer != null) stopTimerForNoPlaying()
        timerTicks = 0
        val timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                timerTicks++
                if (timerTicks < 20) {
                    if (playerState == 3) {
                        Logger.print("EVV startTimerForNoPlaying(): STATE_READY")
                        stopNoPlayingTimer(this@PlayerZb1Activity)
                        setBufferingState(this@PlayerZb1Activity, false)
                    }
                } else {
                    Logger.print("EVV startTimerForNoPlaying(): STATE_IDLE, refresh data...")
                    stopNoPlayingTimer(this@PlayerZb1Activity)
                    triggerChannelSwitch(this@PlayerZb1Activity)
                }
            }
        }, 1000, 1000)
        noPlayingTimer = timer
    }

    /**
     * Cancel and purge do nothing when no timer exists, and the field is cleared so a later start
     * creates a new one.
     */
    private fun stopTimer() {
        Logger.print("EVV stopTimer()....")
        playTimer?.cancel()
        playTimer?.purge()
        playTimer = null
    }

    private fun stopTimerForNoPlaying() {
        Logger.print("EVV stopTimerForNoPlaying()....")
        noPlayingTimer?.cancel()
        noPlayingTimer?.purge()
        noPlayingTimer = null
    }

    private fun setLoadingVisible(visible: Boolean) {
        val activity = this
        runOnUiThread { applyLoadingVisible(activity, visible) }
    }

    private fun showErrorDialog(ec: Int) {
        runOnUiThread { showPlaybackDialog(ec, this) }
    }

    /**
     * Calls prepareToGetPath directly, skipping the isPlayingBeforePause check in
     * triggerChannelSwitch; that flag is still true during onCreate.
     */
    private fun scheduleChannelSwitch() {
        prepareToGetPath()
    }

    private fun setPendingSwitchCount(v: Int) {
        pendingSwitchCount = v
    }

    /**
     * Used both for the back key and for the home/up item, so either way of leaving asks first.
     */
    private fun confirmExit() {
        showConfirmDialog(message = "要退出播放窗口吗？", onConfirm = { finishFromDialog(this) })
    }
}
