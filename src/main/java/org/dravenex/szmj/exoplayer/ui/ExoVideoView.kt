/*
 * A FrameLayout that stacks an aspect-ratio frame holding a SurfaceView under a playback control
 * view, and owns one ExoPlayer at a time. playFrom or initPlayer creates the player lazily through
 * buildPlayer, which wires the shared listener, the surface and the controls. releasePlayer
 * unhooks and frees the player but keeps the last source, so a later initPlayer rebuilds it and
 * replays that source from the start. Player events go to at most one state, error and timeline
 * listener each, and most setters pass straight through to the control view.
 */
package org.dravenex.szmj.exoplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.video.VideoSize
import media.VideoSource
import org.dravenex.szmj.bean.SwitchRatioModel
import org.dravenex.szmj.bean.SwitchVideoModel

/**
 * The players' video view: an ExoPlayer drawing on a surface, with the playback controls on top.
 */
open class ExoVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun interface OnExoPlayerStateChangedListener {
        fun onExoPlayerStateChanged(playbackState: Int)
    }

    /**
     * Implementers write only onStateChanged; the default onExoPlayerStateChanged forwards to it,
     * so an instance can be passed to setOnExoPlayerStateChanged.
     */
    interface PlayerStateListener : OnExoPlayerStateChangedListener {
        fun onStateChanged(state: Int)

        override fun onExoPlayerStateChanged(playbackState: Int) = onStateChanged(playbackState)
    }

    /**
     * Receives null when the player reports a PlaybackException that is not an
     * ExoPlaybackException.
     */
    fun interface OnExoPlayerPlayerErrorListener {
        fun onExoPlayerPlayerError(e: ExoPlaybackException?)
    }

    fun interface OnExoPlayerTimelineChangedListener {
        fun onTimelineChanged(timeline: Timeline?, reason: Int)
    }

    private val contentFrame = AspectRatioFrameLayout(context)
    private val surfaceView = SurfaceView(context)
    val controlView = ExoVideoPlaybackControlView(context, null)

    /**
     * Null before the first build and again after releasePlayer; only buildPlayer assigns a
     * non-null value.
     */
    var player: ExoPlayer? = null
        private set
    /**
     * The last source accepted by playFrom. releasePlayer and resetPlayer leave it set, which is
     * what lets initPlayer replay it.
     */
    private var source: VideoSource? = null
    private var stateListener: OnExoPlayerStateChangedListener? = null
    private var errorListener: OnExoPlayerPlayerErrorListener? = null
    private var timelineListener: OnExoPlayerTimelineChangedListener? = null

    /**
     * The index into the ratio list: original, fill, fit height, fit width.
     */
    var resizeMode: Int = 0
        set(value) {
            field = value
            // Values 1 to 3 pick fill, fixed height and fixed width; 0 and any other value fall
            // back to fit. For example, 7 fits, though field still stores 7.
            contentFrame.resizeMode = when (value) {
                1 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                2 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                3 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            // The controls receive the raw index, not the mapped mode.
            controlView.setResizeMode(value)
        }

    /**
     * One instance serves every player: it is added in buildPlayer and removed in releasePlayer,
     * so a released player no longer reaches the listeners.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            stateListener?.onExoPlayerStateChanged(playbackState)
        }

        override fun onPlayerError(error: PlaybackException) {
            errorListener?.onExoPlayerPlayerError(error as? ExoPlaybackException)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            timelineListener?.onTimelineChanged(timeline, reason)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // Skips zero height, which would divide by zero. For example, 1440×1080 with
            // pixelWidthHeightRatio 4/3 gives 1440×1.333/1080 ≈ 1.78, the same as 1920×1080 with
            // square pixels.
            if (videoSize.height > 0) {
                contentFrame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height)
            }
        }
    }

    init {
        // The frame is added before the controls, so the controls draw above the video.
        contentFrame.addView(surfaceView, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(contentFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(controlView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Do-nothing handlers stay in place until the caller's own are set through
        // setPositionChangeListener and setOnSwitchPath, which replace them.
        controlView.setPositionChangeListener { _, _ -> }
        controlView.setOnSwitchPath { }
    }

    /**
     * Builds the player if there is none; after a release the last source is prepared again.
     */
    fun initPlayer() {
        if (player != null) return
        buildPlayer()
        // The replay starts at 0 with playWhenReady true, so the position reached before the
        // release is not restored here.
        source?.let { playFrom(it, true, 0) }
    }

    private fun buildPlayer(): ExoPlayer =
        player ?: ExoPlayer.Builder(context).build().also {
            it.addListener(playerListener)
            it.setVideoSurfaceView(surfaceView)
            controlView.setPlayer(it)
            player = it
        }

    /**
     * With a live player this does nothing, so it does not undo pausePlayer.
     */
    fun resumePlayer() = initPlayer()

    /**
     * Stops the current media and clears it, keeping the player for the next source.
     */
    fun resetPlayer() {
        player?.stop()
        player?.clearMediaItems()
    }

    fun showLoading() {
        resetPlayer()
        setLoading(true)
    }

    /**
     * Prepares source at positionMs; false for no source or a blank URL.
     */
    fun playFrom(source: VideoSource?, playWhenReady: Boolean, positionMs: Long): Boolean {
        // Rejects empty and whitespace-only URLs before touching source, so a failed call keeps
        // the previous source.
        if (source == null || source.url.isBlank()) return false
        this.source = source
        buildPlayer().apply {
            setMediaItem(MediaItem.fromUri(source.url), positionMs)
            // Set before prepare, so the player starts as soon as it is ready when true, or stays
            // paused when false.
            this.playWhenReady = playWhenReady
            prepare()
        }
        return true
    }

    fun play(source: VideoSource?): Boolean = playFrom(source, true, 0)

    fun setPlayerSource(source: VideoSource?): Boolean = play(source)

    /**
     * True once playback is paused.
     */
    fun pausePlayer(): Boolean {
        val p = player ?: return false
        p.pause()
        // pause clears playWhenReady, so this returns true whenever a player exists.
        return !p.playWhenReady
    }

    /**
     * Releases the player. The controls keep it until the next one, so they still show, and
     * report, where it stopped.
     */
    fun releasePlayer() {
        val p = player ?: return
        // Detached before release so no callback from the freed player reaches the listeners.
        p.removeListener(playerListener)
        p.release()
        player = null
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    val isPlayingNow: Boolean
        get() = isPlaying()

    /**
     * Keeps one listener; a second call replaces the first.
     */
    fun setOnExoPlayerStateChanged(listener: OnExoPlayerStateChangedListener) {
        stateListener = listener
    }

    fun setOnExoPlayerPlayerError(listener: OnExoPlayerPlayerErrorListener) {
        errorListener = listener
    }

    fun setOnExoPlayerTimelineChanged(listener: OnExoPlayerTimelineChangedListener) {
        timelineListener = listener
    }

    fun setLoading(loading: Boolean) = controlView.setLoadingVisible(loading)

    fun setPlayType(live: Boolean) = controlView.setPlayType(live)

    fun setDisplayName(name: String) = controlView.setDisplayName(name)

    fun setProgramName(name: String) = controlView.setProgramName(name)

    fun setNextProgramName(name: String) = controlView.setNextProgramName(name)

    fun setCurrentTime(time: String) = controlView.setCurrentTime(time)

    fun setEndTime(time: String) = controlView.setEndTime(time)

    fun setProgress(progress: Int) = controlView.setProgress(progress)

    fun setResolutionName(name: String) = controlView.setResolutionName(name)

    fun setSourceList(sources: List<String>?) = controlView.setSourceList(sources)

    fun setRatioList(ratios: List<SwitchRatioModel>?) = controlView.setRatioList(ratios)

    fun setResolutionList(resolutions: List<SwitchVideoModel>?) = controlView.setResolutionList(resolutions)

    fun setPortrait(portrait: Boolean) = controlView.setPortrait(portrait)

    fun setOnRequestWritingSystemSettingsPermission(listener: ExoVideoPlaybackControlView.SettingsPermissionListener) =
        controlView.setOnRequestWritingSystemSettingsPermission(listener)

    fun setFinishListener(listener: ExoVideoPlaybackControlView.FinishListener) = controlView.setFinishListener(listener)

    fun setOnSwitchPath(listener: ExoVideoPlaybackControlView.SwitchPathListener) = controlView.setOnSwitchPath(listener)

    fun setPositionChangeListener(listener: ExoVideoPlaybackControlView.PositionChangeListener) =
        controlView.setPositionChangeListener(listener)

    fun setChangeSourceListener(listener: ExoVideoPlaybackControlView.ChangeSourceListener) =
        controlView.setChangeSourceListener(listener)

    fun setChangeResolutionListener(listener: ExoVideoPlaybackControlView.ChangeResolutionListener) =
        controlView.setChangeResolutionListener(listener)

    fun setChangeRatioListener(listener: ExoVideoPlaybackControlView.ChangeRatioListener) =
        controlView.setChangeRatioListener(listener)

    /**
     * Keys go to the controls first; the FrameLayout dispatch runs only when the controls do not
     * consume the event.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        controlView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
}
