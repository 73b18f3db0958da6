/*
 * Draws an overlay of playback controls over an ExoPlayer: a top bar with name, program, clock and
 * battery, a bottom bar with play button, seek bar and time labels, and popup menus for source,
 * resolution and aspect ratio. ComponentListener receives player, seek bar and click events and
 * calls the update methods that refresh the play button, seek enablement and progress; the
 * progress refresh reposts itself while playback runs. Touches on the center area become
 * horizontal seek, right-side volume or left-side brightness gestures, and gestureState keeps one
 * kind per touch sequence. Auto-hide uses the hideAtMs deadline and a posted runnable, and attach
 * and detach register and remove the receivers and callbacks the rest depends on. A menu choice
 * comes back through onMenuClick, which decodes the menu type and item index from the item id and
 * passes the index to the host's listener.
 */
package org.dravenex.szmj.exoplayer.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

import app.media.StyleableAttrIds;
import app.ui.menu.MenuClickListener;

import org.s112.szmj.R;
import org.dravenex.szmj.bean.SwitchRatioModel;
import org.dravenex.szmj.bean.SwitchVideoModel;
import org.dravenex.szmj.exoplayer.widget.BatteryLevelView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import config.AppConfig;
import utils.DisplayUtils;

/**
 * Fills itself with the exo_playback_control_view layout, and every view reference is looked up
 * once in the constructor, so the layout has to contain each id used in findViews before
 * setListeners and the later setters can use those views.
 */
public class ExoVideoPlaybackControlView extends FrameLayout {
    /**
     * Declares no methods; its setter keeps no reference to the listener. The same holds for
     * ShowControlListener, FullScreenListener and OrientationListener below.
     */
    public interface VisibilityListener {
    }


    public interface ShowControlListener {
    }

    public interface FullScreenListener {
    }

    public interface OrientationListener {
    }

    /**
     * Invoked from scrollBrightness the first time a brightness swipe finds, on API 23 or later,
     * that the app cannot write system settings.
     */
    public interface SettingsPermissionListener {
        void requestWriteSettings();
    }

    /**
     * Called by updateProgress on each refresh while the controls are visible, the view is
     * attached and playback is not live; both values are in milliseconds.
     */
    public interface PositionChangeListener {
        void onPositionChanged(long position, long duration);
    }

    /**
     * The index is the item's position in the list given to setSourceList, decoded from the menu
     * item id in onMenuClick.
     */
    public interface ChangeSourceListener {
        void onChangeSource(int index);
    }

    /**
     * The index is the item's position in the list given to setResolutionList.
     */
    public interface ChangeResolutionListener {
        void onChangeResolution(int index);
    }

    /**
     * The index is the item's position in the list given to setRatioList.
     */
    public interface ChangeRatioListener {
        void onChangeRatio(int index);
    }

    /**
     * Receives the return button's click unchanged.
     */
    public interface FinishListener {
        void onClick(View v);
    }

    /**
     * Called after three quick taps on the overlay, once the player has already been stopped.
     */
    public interface SwitchPathListener{
        void onSwitch();
    }

    final boolean enabled = true;

    private RelativeLayout topWrapper;
    private BatteryLevelView batteryLevelView;
    private TextView displayName;
    private TextView programName;
    private TextView nextProgramName;
    private TextView localTimeView;
    private FrameLayout centerWrapper;
    private ProgressBar loadingBar;
    private TextView centerInfoView;
    private LinearLayout bottomWrapper;
    private LinearLayout controllerWrapper;
    private ImageButton playButton;
    private TextView currentTimeView;
    private SeekBar progressBar;
    private TextView endTimeView;
    private ImageButton fullScreenButton;
    private TextView resolutionView;
    private ImageButton ratioButton;
    private ImageButton returnButton;
    private PopupMenuView sourceMenu;
    private PopupMenuView resolutionMenu;
    private PopupMenuView ratioMenu;
    /**
     * The three menu types sit in bits 12 to 15 of an item id and the item index in the low 12
     * bits, so an index must stay under 4096 to decode back to the same menu. Example: the third
     * ratio item gets id 0x3000 + 2 = 0x3002.
     */
    private final int sourceMenuType = 0x00001000;
    private final int resolutionMenuType = 0x00002000;
    private final int ratioMenuType = 0x00003000;
    /**
     * Set by the click handler just before a menu is shown; populateMenu uses this field, not its
     * own parameter, to decide which popup receives the items.
     */
    int menuType;
    /**
     * Shorter side of the display in pixels, computed on the first touch; a swipe of this length
     * moves the full volume range or the full brightness range.
     */
    private int screenSize;
    private AudioManager audioManager;
    /**
     * Together with scrollCount, this stops further brightness swipes after the permission request
     * until the window regains focus, which resets both.
     */
    boolean permissionRequested = false;
    int scrollCount = 0;
    /**
     * Raw Y of the ACTION_DOWN; the vertical drift from it sets the divisor that slows horizontal
     * seeking.
     */
    private float downTouchY;
    /**
     * Running, fractional volume for the current swipe, so many small moves add up to whole volume
     * steps.
     */
    private float startVolume;
    private int maxVolume;
    /**
     * Source names shown in the source menu; showSourceMenu preselects the entry equal to the
     * displayName text.
     */
    List sourceNames = new ArrayList();
    List resolutionModels = new ArrayList();
    List resolutionNames = new ArrayList();
    List ratioModels = new ArrayList();
    List ratioNames = new ArrayList();
    /**
     * Item index preselected when the ratio menu opens; it is set only through setResizeMode.
     */
    int resizeMode = 1;
    int defaultResizeMode = 1;
    /**
     * Uptime stamps, in milliseconds, of recent taps; recordClickTime keeps at most two at a time.
     */
    private List clickTimes = new ArrayList();
    private OrientationEventListener orientationListener;
    /**
     * 0 means no gesture yet, 1 volume, 2 brightness, 3 seek. The first scroll of a touch sequence
     * claims a state, ACTION_DOWN resets it to 0, and each scroll method returns early when
     * another state holds it.
     */
    private int gestureState = 0;
    /**
     * -1 in either coordinate means no previous point, so handleTouch computes no deltas for that
     * event.
     */
    private float lastTouchX = -1;
    private float lastTouchY = -1;
    private boolean pendingGesture = false;
    /**
     * True until restoreBrightness completes once, so the window brightness is seeded from the
     * current values only on the first successful brightness swipe.
     */
    private boolean brightnessRestorePending = true;
    /**
     * System brightness as a 0 to 1 fraction, read when restoreBrightness switches the system from
     * automatic to manual mode.
     */
    private float savedBrightness = -1;
    /**
     * When true, updateProgress returns at once, so the seek bar and time labels keep whatever the
     * setters last wrote.
     */
    private boolean live = false;
    private String statusText = "";
    private int lastSeekPosition = -1;
    private boolean portrait = true;
    /**
     * Position recorded at the last progress refresh; onIsLoadingChanged compares it with the
     * current position to notice that playback has not moved.
     */
    private long lastPosition = -1;


    /**
     * Scratch object that Timeline.getWindow fills in place, reused by all timeline lookups here.
     */
    private final Timeline.Window timelineWindow;
    private final ComponentListener componentListener;
    private ChangeSourceListener changeSourceListener;
    private ChangeResolutionListener changeResolutionListener;
    private ChangeRatioListener changeRatioListener;
    private FinishListener finishListener;
    private SwitchPathListener switchPathListener;
    private SettingsPermissionListener permissionListener;
    private PositionChangeListener positionChangeListener;
    /**
     * ACTION_TIME_TICK arrives once a minute; the receiver is registered in onAttachedToWindow and
     * unregistered in onDetachedFromWindow.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                updateClock();
            }
        }
    };


    /**
     * Posted by resetHideTimer and onAttachedToWindow, removed by hideController and
     * onDetachedFromWindow.
     */
    private final Runnable hideControllerRunnable = this::hideController;

    /**
     * updateProgress reposts this runnable itself, which forms the periodic refresh loop.
     */
    private final Runnable updateProgressRunnable =
            () -> {
                updateProgress();
            };

    private ExoPlayer player;
    private int rewindIncrementMs;
    private int fastForwardIncrementMs;
    private int showTimeoutMs;
    /**
     * Uptime deadline for auto-hide, or C.TIME_UNSET when none is pending; it is kept while
     * detached so a later attach can post only the remaining delay.
     */
    private long hideAtMs;

    /**
     * Shared by formatTime, which empties the builder before every call so the returned string
     * holds a single time.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; the update methods and
     * resetHideTimer skip view work and posting while it is false.
     */
    private boolean attached;
    /**
     * True while the seek bar thumb is being dragged; it stops updateProgress from overwriting the
     * current time label during the drag.
     */
    private boolean seeking;


    /**
     * Used by layout inflation; passes a zero default style attribute.
     */
    public ExoVideoPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, /* defStyleAttr= */ 0);
    }

    public ExoVideoPlaybackControlView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults before any XML attributes are applied: 5 s rewind, 15 s fast forward, 5 s
        // auto-hide.
        rewindIncrementMs = 5000;
        fastForwardIncrementMs = 15000;
        showTimeoutMs = 5000;

        if (attrs != null) {
            // Attributes are read by index within StyleableAttrIds.controlViewAttrs: 1 is the
            // rewind step, 0 the fast forward step, 2 the show timeout. Absent attributes keep the
            // defaults, and the finally block recycles the array even if a read throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrIds.controlViewAttrs, 0, 0);
            try {
                rewindIncrementMs = a.getInt(1, rewindIncrementMs);
                fastForwardIncrementMs = a.getInt(0, fastForwardIncrementMs);
                showTimeoutMs = a.getInt(2, showTimeoutMs);
            } finally {
                a.recycle();
            }
        }

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        timelineWindow = new Timeline.Window();
        componentListener = new ComponentListener();

        // Order matters here: the layout must be inflated before findViews, and findViews must run
        // before setListeners, showControllerLayout and updateClock, which all use the found
        // views.
        LayoutInflater.from(context).inflate(R.layout.exo_playback_control_view, this);
        findViews();
        setListeners();
        initOrientationListener();
        showControllerLayout();
        updateClock();
    }

    /**
     * Writes the host Activity's per-window brightness override, from 0 to 1; with any other
     * context it does nothing.
     */
    private void setWindowBrightness(float brightness) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Only the two bars change; isControlsVisible reads topWrapper alone, so both bars must always
     * be switched together.
     */
    private void setControlsVisibility(int visibility) {
        topWrapper.setVisibility(visibility);
        bottomWrapper.setVisibility(visibility);
    }

    /**
     * Moves to the next window's default position. At the last window, only a dynamic window is
     * restarted at its default position; a static last window or an empty timeline leaves playback
     * unchanged.
     */
    private void skipToNextWindow() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return;
        }
        int currentWindowIndex = player.getCurrentWindowIndex();
        if (currentWindowIndex < timeline.getWindowCount() - 1) {
            player.seekToDefaultPosition(currentWindowIndex + 1);
        } else if (timeline.getWindow(currentWindowIndex, timelineWindow).isDynamic) {
            player.seekToDefaultPosition();
        }
    }

    /**
     * Maps the seek bar's 0 to 1000 scale to milliseconds. Example: duration 120000 and progress
     * 250 give 30000; an unknown duration gives 0.
     */
    private long progressToPosition(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : ((duration * progress) / 1000L);
    }

    /**
     * Goes to the previous window when playback is within its first 3000 ms or the window is
     * dynamic and not seekable; otherwise it restarts the current window at 0. Example: at 2500 ms
     * in window 2 it moves to window 1, while at 10000 ms it seeks back to 0 in window 2.
     */
    private void skipToPreviousWindow() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return;
        }
        int currentWindowIndex = player.getCurrentWindowIndex();
        timeline.getWindow(currentWindowIndex, timelineWindow);
        int previousWindowIndex = currentWindowIndex;
        if (previousWindowIndex > 0
                && (player.getCurrentPosition() <= 3000
                || (timelineWindow.isDynamic && !timelineWindow.isSeekable))) {
            player.seekToDefaultPosition(previousWindowIndex - 1);
        } else {
            player.seekTo(0);
        }
    }

    /**
     * Inverse of progressToPosition. An unknown or zero duration gives 0, which also avoids a
     * division by zero. Example: position 30000 of 120000 gives 250.
     */
    private int positionToProgress(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET || duration == 0 ? 0 : (int) ((position * 1000L) / duration);
    }

    /**
     * Has to be balanced by unregisterTimeTickReceiver, which runs on detach.
     */
    private void registerTimeTickReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(timeTickReceiver, filter);
    }

    /**
     * Seeks back by the rewind increment. Does nothing if the increment is not positive.
     */
    private void rewind() {
        // Clamps at the start of the media. Example: at 3000 ms with a 5000 ms step it seeks to 0,
        // not to -2000.
        if (rewindIncrementMs <= 0) {
            return;
        }
        player.seekTo(Math.max(player.getCurrentPosition() - rewindIncrementMs, 0));
    }

    /**
     * Null-guarded, unlike the direct player.seekTo calls in rewind, fastForward and the seek bar
     * handler.
     */
    private void seekToPosition(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    private void adjustVolume(int newVolume, boolean up) {
        // The first set passes no flags; if the stream then reports another value, it sets again
        // with flag 1, which is AudioManager.FLAG_SHOW_UI, letting the system volume UI take part.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (newVolume != currentVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 1);
        }
        gestureState = 1;
        // maxVolume comes from initAudioManager on attach and must be positive here. Example:
        // volume 7 of 15 shows 46 percent.
        int newVolumePercent = (newVolume * 100) / maxVolume;
        int volumeIcon = R.drawable.ic_volume_mute_white_36dp;
        // The mute icon is chosen from the volume read back from the stream, not the requested
        // one, so a stream that stays at 0 shows mute even on an upward swipe.
        if (currentVolume != 0) {
            volumeIcon = up ? R.drawable.ic_volume_up_white_36dp : R.drawable.ic_volume_down_white_36dp;
        }
        showCenterInfo(getContext().getString(R.string.volume_changing, newVolumePercent), volumeIcon);
    }

    /**
     * Unlike showCenterInfo it keeps the current text color, because the time text carries its own
     * accent-colored span; the given drawable is drawn above the text.
     */
    private void showSeekOverlay(long seekPosition, int volumeIcon) {
        centerInfoView.setVisibility(VISIBLE);
        centerInfoView.setText(buildTimeText(seekPosition));
        centerInfoView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), volumeIcon), null, null);
    }

    /**
     * Each item's id is the type passed in plus its index. Both callers pass the menuType field,
     * so the id prefix and the popup chosen by the switch below always agree.
     */
    private void populateMenu(List origin, int menuType) {
        List<OptionMenu> menus = new ArrayList<>();
        for (int i = 0; i < origin.size(); i++) {
            OptionMenu menu = new OptionMenu((CharSequence) origin.get(i));
            menu.setId(menuType + i);
            menus.add(menu);
        }
        switch (this.menuType) {
            case sourceMenuType:
                sourceMenu.setMenuItems(menus);
                break;
            case resolutionMenuType:
                resolutionMenu.setMenuItems(menus);
                break;
            case ratioMenuType:
                ratioMenu.setMenuItems(menus);
                break;
        }
    }

    /**
     * Shared by the volume and brightness gestures; it resets the text color to white after a seek
     * overlay may have shown accent-colored text.
     */
    private void showCenterInfo(String alertText, int iconResourceId) {
        centerInfoView.setVisibility(VISIBLE);
        centerInfoView.setText(alertText);
        centerInfoView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        centerInfoView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), iconResourceId), null, null);
    }

    /**
     * Reveals the parts that stay out of the top and bottom wrappers' hide cycle: the controller
     * row, the clock and the battery level.
     */
    private void showControllerLayout() {
        controllerWrapper.setVisibility(VISIBLE);
        localTimeView.setVisibility(VISIBLE);
        batteryLevelView.setVisibility(VISIBLE);
    }

    /**
     * The item at index resizeMode is marked selected; the popup opens anchored to the ratio
     * button only when that button exists.
     */
    private void showRatioMenu() {
        populateMenu(ratioNames, menuType);
        ratioMenu.setSites(3);
        ratioMenu.setOrientation(LinearLayoutCompat.VERTICAL);
        ratioMenu.setOnMenuClickListener(new MenuClickListener(this));
        if (ratioButton != null)
            ratioMenu.show(ratioButton);
        ratioMenu.selectMenuItem(resizeMode);
    }

    private void showResolutionMenu() {
        populateMenu(resolutionNames, menuType);
        resolutionMenu.setSites(3);
        resolutionMenu.setOrientation(LinearLayoutCompat.VERTICAL);
        resolutionMenu.setOnMenuClickListener(new MenuClickListener(this));
        if (resolutionView == null)
            return;
        resolutionMenu.show(resolutionView);
        // Preselects the item whose name equals the label's current text; when none matches,
        // indexOf returns -1.
        resolutionMenu.selectMenuItem(resolutionNames.indexOf(resolutionView.getText().toString()));
    }

    private void showSourceMenu() {
        populateMenu(sourceNames, menuType);
        // The array gives the popup its list of placement sites in order of preference, where the
        // ratio and resolution menus pass a single site.
        int[] sites = {3, 1, 0, 2};
        sourceMenu.setSites(sites);
        sourceMenu.setOrientation(LinearLayoutCompat.VERTICAL);
        sourceMenu.setOnMenuClickListener(new MenuClickListener(this));
        if (displayName != null) {
            sourceMenu.show(displayName);
            // Preselects the source whose name equals the displayName text, so setDisplayName
            // should use the same strings as setSourceList.
            sourceMenu.selectMenuItem(sourceNames.indexOf(displayName.getText().toString()));
        }
    }

    private String formatTime(long timeMs) {
        // Adding 500 before dividing rounds to the nearest second. Example: 3725400 ms gives 3725
        // s, shown as "1:02:05"; 65499 ms gives 65 s, shown as "01:05"; C.TIME_UNSET shows
        // "00:00".
        long totalSeconds = ((timeMs == C.TIME_UNSET ? 0 : timeMs) + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The Formatter appends to formatBuilder, so clearing it here keeps earlier results out of
        // the returned string.
        formatBuilder.setLength(0);
        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * relies on onAttachedToWindow having run first.
     */
    private void unregisterTimeTickReceiver() {
        getContext().unregisterReceiver(timeTickReceiver);
    }


    /**
     * All three callees return early while the bars are hidden or the view is detached;
     * showController and onAttachedToWindow call this again when those conditions change.
     */
    private void updateViews() {
        updatePlayButton();
        updateSeekEnabled();
        updateProgress();
    }

    /**
     * The seek bar is enabled only when the current window is seekable; with no player or an empty
     * timeline it is disabled.
     */
    private void updateSeekEnabled() {
        if (!isControlsVisible() || !attached) {
            return;
        }
        Timeline timeline = this.player != null ? this.player.getCurrentTimeline() : null;
        boolean haveNonEmptyTimeline = timeline != null && !timeline.isEmpty();
        boolean isSeekable = false;
        if (haveNonEmptyTimeline) {
            int windowIndex = this.player.getCurrentWindowIndex();
            timeline.getWindow(windowIndex, this.timelineWindow);
            isSeekable = this.timelineWindow.isSeekable;
            if (windowIndex >= timeline.getWindowCount() - 1) {
                boolean isDynamic = this.timelineWindow.isDynamic;
            }
        }

        if (this.progressBar != null) {
            this.progressBar.setEnabled(isSeekable);
        }
    }

    private void updatePlayButton() {
        if (!isControlsVisible() || !attached) {
            return;
        }
        // isPlaying is false while buffering even when playWhenReady is true, so the button shows
        // the play icon during a stall.
        boolean isPlaying = this.player != null && this.player.isPlaying();
        String labeledBy = getResources().getString(isPlaying ? R.string.exo_controls_pause_description : R.string.exo_controls_play_description);
        playButton.setContentDescription(labeledBy);
        playButton.setImageResource(isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
    }

    private void updateProgress() {
        if (live) {
            return;
        }
        if (isControlsVisible() && attached) {
            // With no player, both values are 0, which formatTime shows as "00:00".
            long duration = player == null ? 0 : player.getDuration();
            long position = player == null ? 0 : player.getCurrentPosition();
            this.positionChangeListener.onPositionChanged(position, duration);
            lastPosition = position;
            this.endTimeView.setText(formatTime(duration));
            if (!seeking)
                currentTimeView.setText(formatTime(position));
            // A window that cannot be seeked shows a full bar instead of a position.
            if (hasSeekableWindow()) {
                progressBar.setProgress(positionToProgress(position));
            } else {
                progressBar.setProgress(1000);
            }
            // The buffered position is drawn as secondary progress on the same 0 to 1000 scale.
            long bufferedPosition = player != null ? player.getBufferedPosition() : 0L;
            progressBar.setSecondaryProgress(positionToProgress(bufferedPosition));


            // Remove scheduled updates.
            removeCallbacks(updateProgressRunnable);
            // Schedule an update if necessary.
            int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
            // Refreshing stops in the idle and ended states; a later state change calls
            // updateProgress again and restarts the loop.
            if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                long delayMs;
                if (player.isPlaying() && playbackState == Player.STATE_READY) {
                    // The next tick lands on the next whole media second, skipping ahead one more
                    // second if that is under 200 ms away. Example: at 12300 ms the delay is 700
                    // ms, and at 12850 ms it is 150 + 1000 = 1150 ms. Paused or buffering playback
                    // refreshes every 1000 ms.
                    long mediaTimeDelayMs = 1000 - (position % 1000);
                    if (mediaTimeDelayMs < 200) {
                        mediaTimeDelayMs += 1000;
                    }
                    delayMs = mediaTimeDelayMs;
                } else {
                    delayMs = 1000;
                }
                postDelayed(updateProgressRunnable, delayMs);
            }
        }
    }

    /**
     * False with no player or an empty timeline; otherwise it reports the current window's
     * seekable flag.
     */
    private boolean hasSeekableWindow() {
        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        return timeline != null && !timeline.isEmpty() && timeline.getWindow(player.getCurrentWindowIndex(), timelineWindow).isSeekable;
    }

    /**
     * Called only from the constructor and the minute tick, so the buffered percentage shown after
     * the time also changes at most once a minute.
     */
    private void updateClock() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 日期时间格式化模板
        String dateTime = formatter.format(new Date()); // 日期时间格式化
        if (player != null) {
            // %2d pads the percentage to two characters, so a value such as 5 lines up with 45.
            dateTime = dateTime.concat("  ").concat(String.format("%2d%%", player.getBufferedPercentage()));
        }
        localTimeView.setText(dateTime);     // 输出结果
    }

    /**
     * Maps a 0 to 100 percentage to seven icons in bands of 15. Example: 50 falls in the fourth
     * band (up to 60) and 91 in the seventh.
     */
    private int getBatteryIcon(int level) {
        if (level <= 15) {
            return R.drawable.ic_brightness_1_white_36dp;
        }
        if (level <= 30) {
            return R.drawable.ic_brightness_2_white_36dp;
        }
        if (level <= 45) {
            return R.drawable.ic_brightness_3_white_36dp;
        }
        if (level <= 60) {
            return R.drawable.ic_brightness_4_white_36dp;
        }
        if (level <= 75) {
            return R.drawable.ic_brightness_5_white_36dp;
        }
        if (level <= 90) {
            return R.drawable.ic_brightness_6_white_36dp;
        }
        return R.drawable.ic_brightness_7_white_36dp;
    }

    // A third tap in quick succession stops the player and switches to another path.
    private void recordClickTime(Long timestamp) {
        // In case 1, a slow second tap clears the list and becomes the new first stamp. In case 2,
        // a slow third tap starts a new sequence, while a quick one clears the list and fires.
        // Example with a 300 ms interval: taps at 0, 200 and 400 fire, but taps at 0, 350 and 500
        // keep only 350 and 500.
        switch (clickTimes.size()) {
            case 0:
                clickTimes.add(timestamp);
                break;
            case 1:
                if (timestamp - (Long) clickTimes.get(0) >= AppConfig.doubleClickIntervalMs) {
                    clickTimes.clear();
                }
                clickTimes.add(timestamp);
                break;
            case 2:
                // Each gap is measured from the previous tap, not the first, so three taps fire as
                // long as neither gap reaches AppConfig.doubleClickIntervalMs.
                if (timestamp - (Long) clickTimes.get(1) >= AppConfig.doubleClickIntervalMs) {
                    clickTimes.clear();
                    clickTimes.add(timestamp);
                } else {
                    clickTimes.clear();
                    if (player != null) {
                        player.stop();
                    }
                    // switchPathListener must be set through setOnSwitchPath before three quick
                    // taps can reach this line.
                    switchPathListener.onSwitch();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events with a player are handled. Recognized keys act on the player,
            // show the controller and are consumed; other key-downs return false here without
            // going to super.dispatchKeyEvent.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    rewind();
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    fastForward();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    skipToPreviousWindow();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    skipToNextWindow();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.setPlayWhenReady(true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.setPlayWhenReady(false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    player.setPlayWhenReady(!player.isPlaying());
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    rewind();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    fastForward();
                    break;
                default:
                    return false;
            }
            // Every handled key also shows the bars and restarts the auto-hide timer.
            showController();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Seeks forward by the fast forward increment, at most to the duration. Does nothing if the
     * increment is not positive.
     */
    private void fastForward() {
        if (fastForwardIncrementMs <= 0) {
            return;
        }
        // Example: at 100000 ms with a 15000 ms step and a 110000 ms duration, it seeks to 110000.
        player.seekTo(Math.min(player.getCurrentPosition() + fastForwardIncrementMs, player.getDuration()));
    }

    /**
     * Builds "position / duration" and colors everything before the slash with the theme's accent
     * color.
     */
    private CharSequence buildTimeText(long seekPosition) {
        long duration = player == null ? 0 : player.getDuration();
        String timeText = formatTime(seekPosition) + " / " + formatTime(duration);
        // The span ends at the slash, so the space before it is colored too. Example: in "01:05 /
        // 10:00" the slash is at index 6, which colors "01:05 ".
        int sepIndex = timeText.indexOf("/");
        SpannableString text = new SpannableString(timeText);

        TypedValue typedValue = new TypedValue();
        // Reads colorAccent from the context's styled attributes; when it is missing, getColor
        // falls back to 0, which is fully transparent.
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();

        text.setSpan(new ForegroundColorSpan(color), 0, sepIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Returns the {@link Player} currently being controlled by this view, or null if no player is
     * set.
     */
    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Returns whether the controller is currently visible.
     */
    public boolean isViewVisible() {
        // Reports the whole view's visibility, whereas isControlsVisible reports only the top and
        // bottom bars inside it.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Returns whether the top and bottom control bars are visible.
     */
    public boolean isControlsVisible() {
        // topWrapper stands in for both bars because setControlsVisibility always changes them
        // together.
        return topWrapper.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the playback controls timeout. The playback controls are automatically hidden after
     * this duration of time has elapsed without user input.
     *
     * @return The duration in milliseconds. A non-positive value indicates that the controls will
     * remain visible indefinitely.
     */
    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * Shows the playback controls. If {@link #getShowTimeoutMs()} is positive then the controls will
     * be automatically hidden after this duration of time has elapsed without user input.
     */
    public void showController() {
        // When the bars are already showing, only the auto-hide timer is restarted.
        if (!isControlsVisible()) {
            setControlsVisibility(VISIBLE);
            updateViews();
        }
        resetHideTimer();
    }

    /**
     * With AppConfig.loadingHidden set, the bar keeps the GONE state that findViews gave it,
     * whatever is requested here.
     */
    public void setLoadingVisible(boolean visible) {
        if (AppConfig.loadingHidden) {
            return;
        }
        if (visible) {
            loadingBar.setVisibility(VISIBLE);
        } else {
            loadingBar.setVisibility(GONE);
        }
    }

    /**
     * Leaves the hide timer alone, so a hide that was already posted still runs on schedule.
     */
    public void showControllerNoTimeout() {
        if (!isControlsVisible()) {
            setControlsVisibility(VISIBLE);
            updateViews();
        }
    }

    /**
     * Hides the playback controls.
     */
    public void hideController() {
        // The progress loop and pending hide are cancelled only when the bars were actually
        // visible; the source popup is dismissed in either case.
        if (isControlsVisible()) {
            setControlsVisibility(GONE);

            removeCallbacks(updateProgressRunnable);
            removeCallbacks(hideControllerRunnable);
            hideAtMs = C.TIME_UNSET;
        }
        if (sourceMenu != null && sourceMenu.isShowing()) {
            sourceMenu.dismiss();
        }
    }

    /**
     * The deadline is recorded even while detached, so onAttachedToWindow can post whatever time
     * remains; a non-positive timeout clears it and nothing is posted.
     */
    private void resetHideTimer() {

        removeCallbacks(hideControllerRunnable);
        if (showTimeoutMs > 0) {
            // Example: with the default 5000 ms, hideAtMs becomes the current uptime plus 5000.
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
            if (attached) {
                postDelayed(hideControllerRunnable, showTimeoutMs);
            }
        } else {
            hideAtMs = C.TIME_UNSET;
        }
    }

    /**
     * Seeds the window brightness before the first brightness drag so adjustBrightness starts from
     * a real level. If the system is in automatic mode and the app cannot write settings, it
     * returns early, leaving brightnessRestorePending true so the next swipe tries again.
     */
    private void restoreBrightness() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        float brightness;
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 means the window has no brightness override, so 0.6 is used as a placeholder.
        if (lp.screenBrightness == -1) {
            brightness = 0.6f;
        } else {
            brightness = lp.screenBrightness;
        }
        try {
            int systemBrightnessMode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // In automatic mode the system is switched to manual and its level saved, while the
            // window keeps the 0.6 placeholder when it had no override.
            if (systemBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                if (!DisplayUtils.canWriteSettings(activity)) {
                    return;
                }
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                savedBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } else if (brightness == 0.6f) {
                brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            }
        } catch (Settings.SettingNotFoundException e) {
        }
        // A missing setting lands in the empty catch, and the window still gets the brightness
        // chosen above.
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
        brightnessRestorePending = false;
    }

    /**
     * Relies on restoreBrightness having replaced any -1 override, because -1 plus a small step
     * would clamp straight to 0.01.
     */
    private void adjustBrightness(float amount) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float newBrightness = lp.screenBrightness + amount;
        // Clamped to the range 0.01 to 1. Example: 0.5 plus 0.1 gives 0.6, shown as 60 percent
        // with the fourth-band icon.
        newBrightness = Math.min(Math.max(newBrightness, 0.01f), 1f);
        setWindowBrightness(newBrightness);
        int newBrightnessPercent = Math.round(newBrightness * 100);
        showCenterInfo(getContext().getString(R.string.brightness_changing, newBrightnessPercent), getBatteryIcon(newBrightnessPercent));
    }

    /**
     * Returning true consumes the event before click handling, so a drag that claimed a gesture
     * does not also toggle the controls, while a plain tap returns false and reaches the click
     * listener.
     */
    private boolean onSurfaceTouch(View view, MotionEvent motionEvent) {
        // 检测是否是快进、前进的滑动，如果是就禁止底层滚动、屏幕滚动与缩放
        if (handleTouch(motionEvent)) {
            return true;
        }
        return false;
    }

    /**
     * factor is the vertical-drift divisor from handleTouch and distanceX the horizontal travel in
     * centimetres. With hide false it only previews the target; with hide true, on release, it
     * also seeks.
     */
    private void scrollSeek(int factor, float distanceX, boolean hide) {
        if (factor == 0) {
            factor = 1;
        }
        // Moves of less than one centimetre are ignored.
        if (Math.abs(distanceX) < 1) {
            return;
        }
        if (!hasSeekableWindow()) {
            return;
        }
        // Returns when a volume or brightness gesture already owns this touch sequence.
        if (gestureState != 0 && gestureState != 3) {
            return;
        }
        gestureState = 3;
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // Step size grows with the fourth power of the travel. Example with factor 1: 1 cm gives
        // 3000 + 600000 / 4096, about 3146 ms, and 4 cm gives 3000 + 37500 = 40500 ms; a factor of
        // 3 cuts both to a third.
        int advanceTime = (int) (Math.signum(distanceX) * (3000 + 600000 * (Math.pow(distanceX / 8, 4))) / factor);
        // Clamps the target to the media, so it stays between 0 and the duration.
        if (advanceTime > 0 && advanceTime + position > duration) {
            advanceTime = (int) (duration - position);
        }
        if (advanceTime < 0 && advanceTime + position < 0) {
            advanceTime = (int) -position;
        }
        // A zero or unknown duration shows no overlay and performs no seek.
        if (hide && duration > 0) {
            seekToPosition(position + advanceTime);
        }
        if (duration > 0) {
            int advanceTimeIcon = advanceTime > 0 ? R.drawable.ic_fast_forward_white_36dp : R.drawable.ic_fast_rewind_white_36dp;
            showSeekOverlay(position + advanceTime, advanceTimeIcon);
        }

    }

    /**
     * A swipe the length of screenSize moves the full volume range, and upward moves (negative
     * distanceY) raise it.
     */
    private void scrollVolume(float distanceY) {
        if (gestureState != 0 && gestureState != 1) {
            return;
        }
        int oldVolume = (int) startVolume;
        gestureState = 1;
        // Example: screenSize 1080 and maxVolume 15 with a 108 px upward move add 1.5 steps.
        float deltaVolume = -(distanceY / screenSize) * maxVolume;
        startVolume += deltaVolume;
        // Only the output is clamped; startVolume itself can run past 0 or maxVolume, so after
        // overshooting, the finger must come back that far before the level changes again.
        int newVolume = (int) Math.min(Math.max(startVolume, 0), maxVolume);
        if (deltaVolume != 0) {
            adjustVolume(newVolume, newVolume > oldVolume);
        }
    }

    /**
     * On API 23 and later, without permission to write settings, the first brightness swipe asks
     * the host for it and returns. After that, every later swipe is dropped until window focus
     * returns and onWindowFocusChanged resets the flags.
     */
    private void scrollBrightness(float distanceY) {
        scrollCount++;
        // scrollCount counts calls since the last focus gain, so once permission was requested,
        // only the first call can get past this check.
        if (permissionRequested && scrollCount > 1) {
            return;
        }
        if (!permissionRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean permission = Settings.System.canWrite(getContext().getApplicationContext());
                if (!permission) {
                    permissionRequested = true;
                    permissionListener.requestWriteSettings();
                    return;
                }
            }
        }
        if (gestureState != 0 && gestureState != 2) {
            return;
        }
        gestureState = 2;
        // Seeds the starting level once, on the first swipe that gets this far.
        if (brightnessRestorePending) {
            restoreBrightness();
        }
        gestureState = 2;
        // A swipe the length of screenSize moves the full range from 0 to 1; moving up brightens.
        float deltaBrightness = -distanceY / screenSize;
        adjustBrightness(deltaBrightness);
    }

    /**
     * Each event is compared with the last accepted point; a slope |dy/dx| above 2 counts as
     * vertical and drives volume or brightness, while anything else, or any event after seeking
     * began, drives seeking.
     */
    public boolean handleTouch(MotionEvent event) {
        WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        if (windowManager == null) {
            return false;
        }

        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getContext());
        // Computed once and then reused for this view's lifetime.
        if (screenSize == 0) {
            screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        float newSlope;
        float newDistanceY;
        float newDistanceX;
        // On the first event of a touch, or after a release, there is no previous point, so all
        // deltas are 0.
        if (lastTouchX == -1 || lastTouchY == -1) {
            newDistanceY = 0;
            newDistanceX = 0;
            newSlope = 0;
        } else {
            newDistanceY = event.getRawY() - lastTouchY;
            newDistanceX = event.getRawX() - lastTouchX;
            // A purely vertical move divides by 0 and gives an infinite slope, which counts as
            // vertical; no move at all gives NaN, which fails the slope test and falls through to
            // seeking.
            newSlope = Math.abs(newDistanceY / newDistanceX);
        }

        // Horizontal travel in centimetres, from raw pixels divided by xdpi times 2.54. The seek
        // branch never advances lastTouchX, so this is total travel from the last recorded point.
        float deltaXCirc = (event.getRawX() - lastTouchX) / metrics.xdpi * 2.54f;
        // Vertical drift from the down point in inches plus 0.5, doubled and rounded, never below
        // 1. Example: no drift gives 1, and one inch gives 3, so seeking becomes three times
        // finer.
        float deltaYCirc = Math.abs(downTouchY - event.getRawY()) / metrics.xdpi + (float) 0.5;
        deltaYCirc *= 2f;
        deltaYCirc = Math.max(1, (float) Math.round(deltaYCirc));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gestureState = 0;
                lastTouchX = event.getRawX();
                // Starts the fractional volume from the stream's current level; audioManager
                // exists only while attached.
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                lastTouchY = downTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureState != 3 && newSlope > 2) {
                    // Vertical moves shorter than 5 percent of screenSize are not consumed, and
                    // the last point is kept, so small moves add up until they pass. Example: at
                    // 1080 px the threshold is 54 px.
                    if (Math.abs(newDistanceY / screenSize) < 0.05) {
                        return false;
                    }
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    // The right 3/7 of the display width controls volume and the left 3/7
                    // brightness; touches in the middle seventh change neither.
                    int widthPixelsThreshold = metrics.widthPixels * 4 / 7;
                    if ((int) lastTouchX > widthPixelsThreshold) {
                        scrollVolume(newDistanceY);
                    }
                    widthPixelsThreshold = metrics.widthPixels * 3 / 7;
                    if ((int) lastTouchX < widthPixelsThreshold) {
                        scrollBrightness(newDistanceY);
                    }
                    break;
                } else {
                    // The rounded vertical drift divides the step, giving a preview only; the seek
                    // is performed on release.
                    scrollSeek(Math.round(deltaYCirc), deltaXCirc, false);
                    break;
                }
            case MotionEvent.ACTION_UP:
                // Releasing a seek gesture commits the target that was previewed last.
                if (gestureState == 3) {
                    scrollSeek(Math.round(deltaYCirc), deltaXCirc, true);
                }
                // Any claimed gesture fades out the center overlay on release.
                if (gestureState != 0) {
                    hideCenterInfo();
                }
                lastTouchX = -1;
                lastTouchY = -1;
                break;
        }

        // ACTION_DOWN resets the state to 0 and returns false, so the down event still reaches
        // click handling.
        return gestureState != 0;
    }

    private void hideCenterInfo() {
        centerInfoView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        centerInfoView.setVisibility(GONE);
    }

    /**
     * Creates the popup menus and attaches the click, touch and seek listeners.
     */
    private void setListeners() {
        // All three popups are built from the same menu resource; populateMenu replaces their
        // items each time one opens.
        sourceMenu = new PopupMenuView(getContext(), R.menu.menu_pop_zb, new MenuBuilder(getContext()));
        resolutionMenu = new PopupMenuView(getContext(), R.menu.menu_pop_zb, new MenuBuilder(getContext()));
        ratioMenu = new PopupMenuView(getContext(), R.menu.menu_pop_zb, new MenuBuilder(getContext()));

        displayName.setOnClickListener(componentListener);
        centerWrapper.setOnClickListener(componentListener);
        // The touch listener sees each event before the click listener and can consume it.
        centerWrapper.setOnTouchListener((view, motionEvent) -> onSurfaceTouch(view, motionEvent));
        // A maximum of 1000 matches the scale used by positionToProgress and progressToPosition.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(componentListener);
        playButton.setOnClickListener(componentListener);
        fullScreenButton.setOnClickListener(componentListener);
        ratioButton.setOnClickListener(componentListener);
        resolutionView.setOnClickListener(componentListener);
        returnButton.setOnClickListener(componentListener);
    }

    /**
     * Enabled once here and again on every attach, and disabled on detach.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
            }
        };
        orientationListener.enable();
    }

    /**
     * Runs on attach; onDetachedFromWindow sets audioManager back to null, so volume gestures need
     * an attached view.
     */
    private void initAudioManager() {
        audioManager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void findViews() {
        topWrapper = findViewById(R.id.topWrapper);
        batteryLevelView = findViewById(R.id.batteryLevelView);
        displayName = findViewById(R.id.displayName);
        programName = findViewById(R.id.programName);
        nextProgramName = findViewById(R.id.nextProgramName);
        localTimeView = findViewById(R.id.localTime);
        centerWrapper = findViewById(R.id.centerContentWrapper);
        loadingBar = findViewById(R.id.loadingProgressBar);
        // Hidden from the start so setLoadingVisible, which returns early under the same flag,
        // never needs to show it.
        if (AppConfig.loadingHidden)
            loadingBar.setVisibility(GONE);
        centerInfoView = findViewById(R.id.centerInfo);
        bottomWrapper = findViewById(R.id.bottomWrapper);
        controllerWrapper = findViewById(R.id.controllerWrapper);
        playButton = findViewById(R.id.play);
        currentTimeView = findViewById(R.id.currentTime);
        progressBar = findViewById(R.id.videoProgress);
        endTimeView = findViewById(R.id.endTime);
        fullScreenButton = findViewById(R.id.fullScreen);
        resolutionView = findViewById(R.id.tvResolution);
        ratioButton = findViewById(R.id.ivRatio);
        returnButton = findViewById(R.id.ibReturn);
    }

    /**
     * Sets the {@link Player} to control and initializes the UI.
     */
    public void setPlayer(ExoPlayer player) {
        // Moves the shared ComponentListener from the old player to the new one; passing the same
        // player does nothing, and passing null detaches the listener and leaves the view with no
        // player.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        updateViews();
    }

    /**
     * Sets the rewind increment in milliseconds. The default value is 5000 ms.
     */
    public void setRewindIncrementMs(int rewindMs) {
        // A non-positive value makes rewind return without seeking.
        this.rewindIncrementMs = rewindMs;
        updateSeekEnabled();
    }

    /**
     * Sets the fast forward increment in milliseconds. The default value is 15000 ms.
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        // A non-positive value makes fastForward return without seeking.
        this.fastForwardIncrementMs = fastForwardMs;
        updateSeekEnabled();
    }

    /**
     * Sets the playback controls timeout. The playback controls are automatically hidden after this
     * duration of time has elapsed without user input.
     *
     * @param showTimeoutMs The duration in milliseconds. A non-positive value will cause the controls
     *                      to remain visible indefinitely.
     */
    public void setShowTimeoutMs(int showTimeoutMs) {
        // Takes effect at the next resetHideTimer; a hide that is already posted keeps its old
        // delay.
        this.showTimeoutMs = showTimeoutMs;
    }

    public void setVisibilityListener(VisibilityListener listener) {
    }


    public void setShowControlListener(ShowControlListener listener) {
    }

    /**
     * Needed before a brightness swipe on API 23 or later can find the write permission missing.
     */
    public void setOnRequestWritingSystemSettingsPermission(SettingsPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * updateProgress calls this listener directly, so it has to be set before the controls are
     * shown while attached with playback not live.
     */
    public void setPositionChangeListener(PositionChangeListener positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    /**
     * The source menu opens only while this listener is set.
     */
    public void setChangeSourceListener(ChangeSourceListener changeSourceListener) {
        this.changeSourceListener = changeSourceListener;
    }

    /**
     * The resolution menu opens only while this listener is set.
     */
    public void setChangeResolutionListener(ChangeResolutionListener changeResolutionListener) {
        this.changeResolutionListener = changeResolutionListener;
    }

    /**
     * The ratio menu opens only while this listener is set.
     */
    public void setChangeRatioListener(ChangeRatioListener changeRatioListener) {
        this.changeRatioListener = changeRatioListener;
    }

    /**
     * The return button does nothing until this listener is set.
     */
    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Three quick taps call this listener, so it must be set before they can happen.
     */
    public void setOnSwitchPath(SwitchPathListener switchPathListener) {
        this.switchPathListener = switchPathListener;
    }


    public void setFullScreenListener(FullScreenListener listener) {
    }


    @Override
    public void onAttachedToWindow() {
        // Order here: mark attached first so the updates and resetHideTimer below do their work,
        // then register the clock receiver and create the audio manager that gestures need.
        super.onAttachedToWindow();
        attached = true;
        registerTimeTickReceiver();
        // Paired with the disable on detach.
        orientationListener.enable();
        initAudioManager();
        // Resumes a pending hide with the time left. Example: a deadline 2000 ms ahead is posted
        // with a 2000 ms delay, and a deadline already passed hides at once.
        if (hideAtMs != C.TIME_UNSET) {
            long delayMs = hideAtMs - SystemClock.uptimeMillis();
            if (delayMs <= 0) {
                hideController();
            } else {
                postDelayed(hideControllerRunnable, delayMs);
            }
        }
        updateViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes onAttachedToWindow and removes both posted runnables so none run on a detached
        // view; hideAtMs is kept for the next attach.
        attached = false;
        audioManager = null;
        unregisterTimeTickReceiver();
        orientationListener.disable();
        removeCallbacks(updateProgressRunnable);
        removeCallbacks(hideControllerRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus, for example on returning from the settings screen, lets the next
        // brightness swipe check the permission again.
        if (hasWindowFocus) {
            permissionRequested = false;
            scrollCount = 0;
        }
    }

    public void setDisplayName(String displayName) {
        // This text is also what showSourceMenu matches against the source names to preselect an
        // item.
        this.displayName.setText(displayName);
    }

    public void setCurrentTime(String currentTime) {
        this.currentTimeView.setText(currentTime);
    }

    public void setEndTime(String endTime) {
        this.endTimeView.setText(endTime);
    }

    /**
     * Uses the seek bar's 0 to 1000 scale; while attached and visible, the next progress refresh
     * overwrites it unless playback is live.
     */
    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    public void setSourceList(List<String> sourceList) {
        // A null or empty list hides the full-screen, resolution and ratio controls and keeps the
        // previous names.
        if (sourceList == null || sourceList.size() == 0) {
            fullScreenButton.setVisibility(GONE);
            resolutionView.setVisibility(GONE);
            ratioButton.setVisibility(GONE);
            return;
        }
        // The list is held by reference, so later changes the caller makes to it show up in the
        // menu.
        this.sourceNames = sourceList;
    }

    public void setProgramName(String programName) {
        this.programName.setText(programName);
    }

    public void setNextProgramName(String nextProgramName) {
        // nextProgramName must not be null; non-empty text gets a fixed prefix label, and empty
        // text clears the view.
        if (!nextProgramName.isEmpty())
            this.nextProgramName.setText(String.format("下一节目：%s", nextProgramName));
        else
            this.nextProgramName.setText("");
    }

    public void setTopWrapperTextSize(float textSize) {
        // Float.MIN_VALUE means keep the current sizes; other values are in sp, which
        // TextView.setTextSize(float) uses.
        if (textSize != Float.MIN_VALUE) {
            this.displayName.setTextSize(textSize);
            this.programName.setTextSize(textSize);
            this.localTimeView.setTextSize(textSize);
        }
    }

    public void setRatioList(List<SwitchRatioModel> ratioList) {
        // A null or empty list hides the ratio button and keeps the previous names.
        if (ratioList == null || ratioList.size() == 0) {
            ratioButton.setVisibility(GONE);
            return;
        }
        this.ratioModels = ratioList;
        // The names are rebuilt in the list's order, so a menu index maps to the same position in
        // ratioModels.
        ratioNames.clear();
        for (SwitchRatioModel m : ratioList) {
            ratioNames.add(m.getName());
        }
    }

    public void setResolutionName(String resolutionName) {
        // The resolution menu preselects the name equal to this text.
        this.resolutionView.setText(resolutionName);
    }

    public void setResolutionList(List<SwitchVideoModel> resolutionList) {
        // A null or empty list hides the resolution label and keeps the previous names.
        if (resolutionList == null || resolutionList.size() == 0) {
            resolutionView.setVisibility(GONE);
            return;
        }
        this.resolutionModels = resolutionList;
        // The names are rebuilt in the list's order, so a menu index maps to the same position in
        // resolutionModels.
        resolutionNames.clear();
        for (SwitchVideoModel m : resolutionList) {
            resolutionNames.add(m.getName());
        }
    }

    /**
     * A popup menu item was chosen: its id is the menu type plus the item's index.
     */
    public void onMenuClick(int id) {
        // Example: id 0x2001 decodes to the resolution menu and index 1, and ids whose type bits
        // match no menu are ignored.
        int index = id & 0x0FFF;
        switch (id & 0xF000) {
            case sourceMenuType:
                if (changeSourceListener != null) changeSourceListener.onChangeSource(index);
                break;
            case resolutionMenuType:
                if (changeResolutionListener != null) changeResolutionListener.onChangeResolution(index);
                break;
            case ratioMenuType:
                if (changeRatioListener != null) changeRatioListener.onChangeRatio(index);
                break;
        }
    }

    public void setPlayType(boolean live) {
        // true stops progress refreshes; see updateProgress.
        this.live = live;
    }

    public void setResizeMode(int resizeMode) {
        // Only sets which ratio item is preselected; it changes nothing on the player.
        this.resizeMode = resizeMode;
    }

    public void setPortrait(boolean portrait) {
        // Whatever the orientation, the controller row, clock and battery are shown again.
        this.portrait = portrait;
        showControllerLayout();
    }

    /**
     * One instance serves as the player listener, the seek bar listener and the click listener for
     * every clickable view, and setPlayer moves it between players.
     */
    private final class ComponentListener implements Player.Listener, SeekBar.OnSeekBarChangeListener, OnClickListener {
        @Override
        public void onClick(View view) {
            // Each menu-opening branch needs its listener set and a non-empty name list. Any other
            // view, apart from the two bars, toggles the controls and counts toward the triple
            // tap.
            if (playButton == view) {
                if (player != null) player.setPlayWhenReady(!player.isPlaying());
            } else if (displayName == view && changeSourceListener != null) {
                if (sourceNames == null || sourceNames.size() == 0)
                    return;
                menuType = sourceMenuType;
                showSourceMenu();
            } else if (resolutionView == view && changeResolutionListener != null) {
                if (resolutionNames == null || resolutionNames.size() == 0)
                    return;
                menuType = resolutionMenuType;
                showResolutionMenu();
            } else if (ratioButton == view && changeRatioListener != null) {
                if (ratioNames == null || ratioNames.size() == 0)
                    return;
                menuType = ratioMenuType;
                showRatioMenu();
            } else if (returnButton == view && finishListener != null) {
                finishListener.onClick(view);
            } else if (view != topWrapper && view != bottomWrapper) {
                recordClickTime(SystemClock.uptimeMillis());
                if (topWrapper.getVisibility() == View.VISIBLE) {
                    hideController();
                } else {
                    showController();
                }
            }
            // Each click that gets past the empty-list returns restarts the auto-hide timer,
            // including clicks that just opened a menu.
            resetHideTimer();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // User drags only move the thumb; the seek itself waits for onStopTrackingTouch.
            if (fromUser) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels auto-hide while the thumb is held; onStopTrackingTouch restarts the timer.
            removeCallbacks(hideControllerRunnable);
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // Converts the final thumb position from the 0 to 1000 scale to milliseconds, then
            // restarts the hide timer.
            player.seekTo(progressToPosition(seekBar.getProgress()));
            resetHideTimer();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // The timeline can change seekability and duration, so both are refreshed.
            updateSeekEnabled();
            updateProgress();
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Player.Listener.super.onIsLoadingChanged(isLoading);
            // Loading with the position unchanged since the last refresh shows the controls with
            // no timeout; any other change, including loading stopping, hides them when they are
            // visible.
            if (isLoading && lastPosition == player.getCurrentPosition()) {
                showControllerNoTimeout();
            } else if (isControlsVisible()) {
                hideController();
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Player.Listener.super.onPlaybackStateChanged(playbackState);
            // The button and progress are refreshed before the state switch below changes what is
            // visible.
            updatePlayButton();
            updateProgress();
            // Buffering and idle show the controls and the spinner until further notice, ending
            // hides both, and ready hides them only once playback is actually running.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                case Player.STATE_IDLE:
                    showControllerNoTimeout();
                    setLoadingVisible(true);
                    break;
                case Player.STATE_ENDED:
                    setLoadingVisible(false);
                    hideController();
                    break;
                case Player.STATE_READY:
                    if (player.isPlaying()) {
                        setLoadingVisible(false);
                        hideController();
                    }
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            // A seek or window change moves the position at once, so seek enablement and progress
            // are refreshed without waiting for the next scheduled tick.
            updateSeekEnabled();
            updateProgress();
        }

    }
}
