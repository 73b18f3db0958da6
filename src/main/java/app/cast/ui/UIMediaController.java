/*
 * Binds Android views to a Cast RemoteMediaClient and keeps them in step with the current cast
 * session. The constructor registers for CastSession events and attaches at once; start and resume
 * attach the client, while end, suspend and failed resume release it. Each bind call stores a
 * MediaUiListener controller under its view, and client callbacks fan out to every controller
 * before reaching an optional extra listener. Most click and seek-bar handlers turn user input
 * into RemoteMediaClient calls, using the shared ProgressState to offset and clamp positions.
 * unbind detaches everything and must run on the main thread.
 */
package app.cast.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.cast.framework.media.TracksChooserDialogFragment;
import com.google.android.gms.cast.framework.media.widget.CastSeekBar;
import com.google.android.gms.internal.cast.TextViewController;
import com.google.android.gms.internal.cast.LoadingViewController;
import com.google.android.gms.internal.cast.MuteToggleController;
import com.google.android.gms.internal.cast.PlayPauseController;
import com.google.android.gms.internal.cast.ProgressBarController;
import com.google.android.gms.internal.cast.SeekForwardController;
import com.google.android.gms.internal.cast.ControllerKind;
import com.google.android.gms.internal.cast.UsageCounter;
import com.google.android.gms.internal.cast.SeekBackwardController;
import com.google.android.gms.internal.cast.ImageViewController;
import com.google.android.gms.internal.cast.SessionVisibilityController;
import com.google.android.gms.internal.cast.ViewController;
import com.google.android.gms.internal.cast.PlayButtonController;
import com.google.android.gms.internal.cast.RewindButtonController;
import com.google.android.gms.internal.cast.TitleViewController;
import com.google.android.gms.internal.cast.SeekBarDragListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.cast.MediaSeekOptions;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import com.google.android.gms.cast.internal.Logger;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.internal.cast.TracksChooserController;
import com.google.android.gms.internal.cast.SeekBarController;

import com.google.android.gms.common.internal.Preconditions;

public class UIMediaController implements RemoteMediaClient.Listener, SessionManagerListener {
    /**
     * Shared by all instances; only toggleMute writes to it, when setMute throws.
     */
    private static final Logger logger;
    final private Activity activity;
    final private SessionManager sessionManager;
    /**
     * Raw map from each bound View to a List of MediaUiListener controllers; one view can hold
     * several controllers, and binding the same listener twice adds it twice.
     */
    final private Map viewBindings;
    /**
     * HashSet of SeekBarDragListener, so adding an equal listener twice keeps one entry; only the
     * seek-bar callbacks read it.
     */
    final private Set seekListeners;
    /**
     * Created once and shared with SeekForwardController, SeekBackwardController and
     * SeekBarController; its remoteMediaClient is set on attach and cleared on release.
     */
    ProgressState progressState;
    /**
     * Optional extra receiver; each client callback reaches it only after the bound controllers
     * have been updated.
     */
    private RemoteMediaClient.Listener mediaListener;
    /**
     * Non-null exactly while attached; hasRemoteClient tests this field, which makes repeated
     * attach and release calls no-ops.
     */
    private RemoteMediaClient remoteMediaClient;

    static {
        logger = new Logger("UIMediaController");
    }

    public UIMediaController(Activity activity) {
        this.viewBindings = new HashMap();
        this.seekListeners = new HashSet();
        // Created before the session lookup because attachToSession, called at the end of the
        // constructor, writes the client into it.
        this.progressState = ProgressState.create();
        this.activity = activity;
        // With no shared CastContext the session manager stays null, and bindViewController then
        // drops every binding, leaving this controller inert.
        CastContext castContext = CastContext.getSharedInstanceOrNull(activity);
        UsageCounter.count(ControllerKind.UI_MEDIA_CONTROLLER);
        SessionManager manager = null;
        if(castContext != null) {
            manager = castContext.getSessionManager();
        }

        this.sessionManager = manager;
        if(this.sessionManager != null) {
            this.sessionManager.addSessionManagerListener(this, CastSession.class);
            // Picks up a session that is already connected; if none is, a later start or resume
            // event attaches.
            this.attachToSession(this.sessionManager.getCurrentCastSession());
        }
    }

    /**
     * The overrides each cast to CastSession and forward to a named handler. The
     * cast holds because the listener is registered for CastSession.class only.
     */
    @Override
    public final void onSessionStarted(Session session, String s) {
        this.onCastSessionStarted((CastSession) session, s);
    }

    @Override
    public final void onSessionStarting(Session session) {
        this.onCastSessionStarting((CastSession) session);
    }

    @Override
    public final void onSessionResumed(Session session, boolean flag) {
        this.onCastSessionResumed((CastSession) session, flag);
    }

    @Override
    public final void onSessionEnded(Session session, int i) {
        this.onCastSessionEnded((CastSession) session, i);
    }

    @Override
    public final void onSessionResumeFailed(Session session, int i) {
        this.onCastSessionResumeFailed((CastSession) session, i);
    }

    @Override
    public final void onSessionSuspended(Session session, int i) {
        this.onCastSessionSuspended((CastSession) session, i);
    }

    @Override
    public final void onSessionEnding(Session session) {
        this.onCastSessionEnding((CastSession) session);
    }

    @Override
    public final void onSessionResuming(Session session, String s) {
        this.onCastSessionResuming((CastSession) session, s);
    }

    @Override
    public final void onSessionStartFailed(Session session, int i) {
        this.onCastSessionStartFailed((CastSession) session, i);
    }

    /**
     * Does nothing when no client is attached. Otherwise clears the client from progressState,
     * tells every bound controller the session ended, then unregisters and drops the field, so
     * hasRemoteClient turns false last.
     */
    private final void unbindClient() {
        if(!this.hasRemoteClient()) {
            return;
        }

        this.progressState.remoteMediaClient = null;
        Iterator iterator = this.viewBindings.values().iterator();
        while(iterator.hasNext()) {
            for(MediaUiListener controller : (List<MediaUiListener>) iterator.next()) {
                controller.onSessionEnded();
            }
        }

        Preconditions.checkNotNull(this.remoteMediaClient);
        this.remoteMediaClient.removeListener(this);
        this.remoteMediaClient = null;
    }

    /**
     * Does nothing when a client is already held, when the session is null or not connected, or
     * when the session yields no client.
     */
    private final void attachToSession(Session session) {
        if(this.hasRemoteClient()) {
            return;
        }

        if(session != null) {
            if(session.isConnected()) {
                this.remoteMediaClient = ((CastSession)session).getRemoteMediaClient();
                if(this.remoteMediaClient == null) {
                    return;
                }

                // Order matters: register for client events, mirror the client into progressState,
                // connect each controller to the session, then refresh all so views show the
                // current status at once.
                this.remoteMediaClient.addListener(this);
                Preconditions.checkNotNull(this.progressState);
                this.progressState.remoteMediaClient = ((CastSession)session).getRemoteMediaClient();
                Iterator iterator = this.viewBindings.values().iterator();
                while(iterator.hasNext()) {
                    for(MediaUiListener controller : (List<MediaUiListener>) iterator.next()) {
                        controller.onSessionConnected((CastSession)session);
                    }
                }

                this.refreshAllControllers();
            }
        }
    }

    /**
     * Only user drags are reported; listeners get seek-bar progress plus the ProgressState offset,
     * e.g. progress 30000 with offset 5000 gives 35000.
     */
    protected final void onSeekBarProgressChanged(CastSeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            Iterator iterator = this.seekListeners.iterator();
            while(iterator.hasNext()) {
                ((SeekBarDragListener)(iterator.next())).onSeekPositionChanged(this.progressState.getProgressOffset() + progress);
            }
        }
    }

    /**
     * Each listener gets onTrackingTouch(false) when a drag starts; the stop handler below sends
     * true.
     */
    protected final void onSeekBarStartTrackingTouch(CastSeekBar seekBar) {
        Iterator iterator = this.seekListeners.iterator();
        while(iterator.hasNext()) {
            ((SeekBarDragListener)(iterator.next())).onTrackingTouch(false);
        }
    }

    protected final void onSeekBarStopTrackingTouch(CastSeekBar seekBar) {
        Iterator iterator = this.seekListeners.iterator();
        while(iterator.hasNext()) {
            ((SeekBarDragListener)(iterator.next())).onTrackingTouch(true);
        }

        // The seek is sent only after listeners hear the drag ended, and only with an attached
        // client that has a media session.
        RemoteMediaClient client = this.getRemoteMediaClient();
        if(client != null && client.hasMediaSession()) {
            // Converts seek-bar progress back to a stream position; progress 20000 with offset
            // 5000 seeks to 25000.
            long position = ((long)seekBar.getProgress()) + this.progressState.getProgressOffset();
            MediaSeekOptions.Builder builder = new MediaSeekOptions.Builder();
            builder.setPosition(position);
            // Seeks to infinite only when client.isLiveStream() is true and progressState treats the position
            // as the live edge.
            builder.setIsSeekToInfinite(client.isLiveStream() && (this.progressState.isAtLiveEdge(position)));
            client.seek(builder.build());
        }
    }

    public final void addSeekListener(SeekBarDragListener listener) {
        this.seekListeners.add(listener);
    }

    /**
     * Like every bind method that sets a click listener, this replaces any click listener already
     * on the view, while the controller joins any controllers already bound to it.
     */
    public void bindTracksChooser(View view) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        view.setOnClickListener(new TracksChooserClickListener(this));
        this.bindViewController(view, new TracksChooserController(view, this.activity));
    }

    /**
     * Passes 0 and the extra view to ImageViewController, where bindImageView passes the caller's
     * int and null.
     */
    public void bindCoverImage(ImageView imageView, ImageHints imageHints, View view) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(imageView, new ImageViewController(imageView, this.activity, imageHints, 0, view));
    }

    /**
     * The caller's listener is stored as given, so it receives connect, status, request and end
     * callbacks like the built-in controllers.
     */
    public void bindCustomView(View view, MediaUiListener mediaUiListener) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(view, mediaUiListener);
    }

    /**
     * Stores nothing without a session manager. A controller bound while a client is attached is
     * connected to the current cast session at once, then every controller is refreshed, not only
     * the new one; checkNotNull throws if the manager reports no current session.
     */
    private final void bindViewController(View view, MediaUiListener linkedList) {
        if(this.sessionManager == null) {
            return;
        }

        List controllers = ((List)this.viewBindings.get(view));
        if(controllers == null) {
            controllers = new ArrayList();
            this.viewBindings.put(view, controllers);
        }

        controllers.add(linkedList);
        if(this.hasRemoteClient()) {
            linkedList.onSessionConnected(Preconditions.checkNotNull(this.sessionManager.getCurrentCastSession()));
            this.refreshAllControllers();
        }
    }

    /**
     * Runs after attach, after each late binding and on every client callback except the
     * sending-request one.
     */
    private final void refreshAllControllers() {
        Iterator iterator = this.viewBindings.values().iterator();
        while(iterator.hasNext()) {
            for(MediaUiListener controller : (List<MediaUiListener>) iterator.next()) {
                controller.onMediaStatusUpdated();
            }
        }
    }

    /**
     * The controller shares progressState; the step l goes only to the click listener.
     */
    public void bindForwardButton(View view, long l) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        view.setOnClickListener(new ForwardClickListener(this, l));
        this.bindViewController(view, new SeekForwardController(view, this.progressState));
    }

    public void bindImageButton(ImageView imageView) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        imageView.setOnClickListener(new MuteToggleClickListener(this));
        this.bindViewController(imageView, new MuteToggleController(imageView, this.activity));
    }

    public void bindImageView(ImageView imageView, ImageHints imageHints, int i) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(imageView, new ImageViewController(imageView, this.activity, imageHints, i, null));
    }

    public void bindLoadingView(View view, int i) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(view, new LoadingViewController(view, i));
    }

    public void bindPlayButton(View view, int i) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        view.setOnClickListener(new PauseClickListener(this));
        this.bindViewController(view, new PlayButtonController(view, i));
    }

    /**
     * Counted under PAUSE_CONTROLLER before binding, as bindSeekBar counts SEEK_CONTROLLER.
     */
    public void bindPlayPauseButton(ImageView imageView, Drawable drawable, Drawable drawable1, Drawable drawable2, View view, boolean flag) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        UsageCounter.count(ControllerKind.PAUSE_CONTROLLER);
        imageView.setOnClickListener(new PlayPauseClickListener(this));
        this.bindViewController(imageView, new PlayPauseController(imageView, this.activity, drawable, drawable1, drawable2, view, flag));
    }

    public void bindProgressBar(ProgressBar progressBar) {
        // Delegates with the interval 1000.
        this.bindProgressBarWithInterval(progressBar, 1000L);
    }

    public void bindProgressBarWithInterval(ProgressBar progressBar, long l) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(progressBar, new ProgressBarController(progressBar, l));
    }

    public void bindRewindButton(View view, int i) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        view.setOnClickListener(new PlayClickListener(this));
        this.bindViewController(view, new RewindButtonController(view, i));
    }

    public void bindSeekBackward(View view, long l) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        view.setOnClickListener(new BackwardClickListener(this, l));
        this.bindViewController(view, new SeekBackwardController(view, this.progressState));
    }

    public void bindSeekBar(CastSeekBar castSeekBar, long l) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        UsageCounter.count(ControllerKind.SEEK_CONTROLLER);
        // Assigns the seek bar's listener field directly; the SeekBarController gets the same
        // progressState that the seek callbacks above use for offsets.
        castSeekBar.seekBarListener = new SeekBarListener(this);
        this.bindViewController(castSeekBar, new SeekBarController(castSeekBar, l, this.progressState));
    }

    public void bindTextView(TextView textView, String s) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        // Wraps the single string in an immutable one-element list.
        this.bindTextViewList(textView, Collections.singletonList(s));
    }

    public void bindTextViewList(TextView textView, List list) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(textView, new TextViewController(textView, list));
    }

    public void bindTitleView(TextView textView) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(textView, new TitleViewController(textView));
    }

    public void bindView(View view) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.bindViewController(view, new ViewController(view));
    }

    public void bindVisibilityView(View view) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        view.setOnClickListener(new ExpandedControlsClickListener(this));
        this.bindViewController(view, new SessionVisibilityController(view));
    }

    /**
     * Each RemoteMediaClient callback follows one pattern: update the bound controllers first,
     * then forward to mediaListener if one is set.
     */
    @Override
    public void onStatusUpdated() {
        this.refreshAllControllers();
        if(this.mediaListener != null) {
            this.mediaListener.onStatusUpdated();
        }
    }

    @Override
    public void onMetadataUpdated() {
        this.refreshAllControllers();
        if(this.mediaListener != null) {
            this.mediaListener.onMetadataUpdated();
        }
    }

    @Override
    public void onQueueStatusUpdated() {
        this.refreshAllControllers();
        if(this.mediaListener != null) {
            this.mediaListener.onQueueStatusUpdated();
        }
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        // This event calls onRemoteRequest on each controller instead of a status refresh.
        Iterator iterator = this.viewBindings.values().iterator();
        while(iterator.hasNext()) {
            for(MediaUiListener controller : (List<MediaUiListener>) iterator.next()) {
                controller.onRemoteRequest();
            }
        }

        if(this.mediaListener != null) {
            this.mediaListener.onSendingRemoteMediaRequest();
        }
    }

    @Override
    public void onPreloadStatusUpdated() {
        this.refreshAllControllers();
        if(this.mediaListener != null) {
            this.mediaListener.onPreloadStatusUpdated();
        }
    }

    @Override
    public void onAdBreakStatusUpdated() {
        this.refreshAllControllers();
        if(this.mediaListener != null) {
            this.mediaListener.onAdBreakStatusUpdated();
        }
    }

    /**
     * Only start and resume attach. The ending, starting, start-failed and resuming events
     * are ignored.
     */
    public void onCastSessionEnding(CastSession castSession) {
    }

    public void onCastSessionResumed(CastSession castSession, boolean z) {
        this.attachToSession(castSession);
    }

    public void onCastSessionStartFailed(CastSession castSession, int statusCode) {
    }

    public void onCastSessionStarted(CastSession castSession, String sessionId) {
        this.attachToSession(castSession);
    }

    public void onCastSessionResuming(CastSession castSession, String sessionId) {
    }

    public void onCastSessionStarting(CastSession castSession) {
    }

    /**
     * Ignored when there is no client or when client.hasMediaSession() is false; the other click handlers below
     * follow the same rule.
     */
    protected void onPauseClicked(View view) {
        RemoteMediaClient client = this.getRemoteMediaClient();
        if(client == null) {
            return;
        }

        if(!client.hasMediaSession()) {
            return;
        }

        // Passes null to pause, as onPlayClicked does to play, so the request carries no custom
        // data.
        client.pause(null);
    }

    protected void onPlayClicked(View view) {
        RemoteMediaClient client = this.getRemoteMediaClient();
        if(client == null) {
            return;
        }

        if(!client.hasMediaSession()) {
            return;
        }

        client.play(null);
    }

    /**
     * When client.hasSeekableRange() is true, the target is held at or above min plus offset. For example,
     * position 10000, step 30000, min 0 and offset 5000 give max(-20000, 5000) = 5000. Otherwise
     * there is no lower bound.
     */
    protected void onSeekBackward(View view, long l) {
        RemoteMediaClient client = this.getRemoteMediaClient();
        if(client == null) {
            return;
        }

        if(!client.hasMediaSession()) {
            return;
        }

        if(!client.hasSeekableRange()) {
            client.seek(client.getApproximateStreamPosition() - l);
        }
        else {
            long position = client.getApproximateStreamPosition();
            ProgressState state = this.progressState;
            client.seek(Math.max(position - l, state.getMinProgress() + state.getProgressOffset()));
        }
    }

    /**
     * When client.hasSeekableRange() is true, the target is held at or below max plus offset. For example,
     * position 50000, step 30000, max 60000 and offset 0 give 60000.
     */
    protected void onSeekForward(View view, long l) {
        RemoteMediaClient client = this.getRemoteMediaClient();
        if(client == null) {
            return;
        }

        if(!client.hasMediaSession()) {
            return;
        }

        // Without a seekable range the step is added with no upper bound: position 50000 plus
        // 30000 seeks to 80000.
        if(!client.hasSeekableRange()) {
            client.seek(client.getApproximateStreamPosition() + l);
        }
        else {
            long position = client.getApproximateStreamPosition();
            ProgressState state = this.progressState;
            client.seek(Math.min(position + l, state.getMaxProgress() + state.getProgressOffset()));
        }
    }

    /**
     * End, failed resume and suspension all release the client, so a later start or resume can attach again.
     */
    public void onCastSessionEnded(CastSession castSession, int error) {
        this.unbindClient();
    }

    public void onCastSessionResumeFailed(CastSession castSession, int error) {
        this.unbindClient();
    }

    public void onCastSessionSuspended(CastSession castSession, int reason) {
        this.unbindClient();
    }

    protected void openExpandedControls(View view) {
        // Uses getSharedInstance, not the OrNull variant the constructor uses. Nothing starts when
        // the cast options carry no media options or an empty expanded controller class name.
        CastMediaOptions mediaOptions = CastContext.getSharedInstance(this.activity).getCastOptions().getCastMediaOptions();
        if(mediaOptions != null) {
            if(!TextUtils.isEmpty(mediaOptions.getExpandedControllerActivityClassName())) {
                // The component is built against the application context but started from the
                // activity.
                ComponentName componentName = new ComponentName(this.activity.getApplicationContext(), mediaOptions.getExpandedControllerActivityClassName());
                Intent intent = new Intent();
                intent.setComponent(componentName);
                this.activity.startActivity(intent);
            }
        }
    }

    protected void showTracksChooser(View view) {
        RemoteMediaClient client = this.getRemoteMediaClient();
        if(client == null) {
            return;
        }

        if(!client.hasMediaSession()) {
            return;
        }

        // The dialog needs the support fragment manager, so other activity types get no chooser.
        if(!(this.activity instanceof FragmentActivity)) {
            return;
        }

        DialogFragment dialog = TracksChooserDialogFragment.newInstance();
        FragmentTransaction transaction = ((FragmentActivity)this.activity).getSupportFragmentManager().beginTransaction();
        // A chooser already shown under the same tag is removed in the transaction that show
        // commits, so the old and new dialogs are not left open together.
        Fragment previous = ((FragmentActivity)this.activity).getSupportFragmentManager().findFragmentByTag("TRACKS_CHOOSER_DIALOG_TAG");
        if(previous != null) {
            transaction.remove(previous);
        }

        dialog.show(transaction, "TRACKS_CHOOSER_DIALOG_TAG");
    }

    protected void togglePlayback(ImageView imageView) {
        RemoteMediaClient client = this.getRemoteMediaClient();
        if(client == null) {
            return;
        }

        if(!client.hasMediaSession()) {
            return;
        }

        client.togglePlayback();
    }

    protected void toggleMute(ImageView imageView) {
        // Reads the session from CastContext rather than the attached client, so muting works even
        // while this controller holds no client; the new state is the inverse of isMute.
        CastSession castSession = CastContext.getSharedInstance(this.activity.getApplicationContext()).getSessionManager().getCurrentCastSession();
        if(castSession != null) {
            if(castSession.isConnected()) {
                try {
                    castSession.setMute(!castSession.isMute());
                }
                catch(IllegalArgumentException | IOException e) {
                    UIMediaController.logger.w("Unable to call CastSession.setMute(boolean).", e);
                }
            }
        }
    }

    /**
     * Releases the client first so controllers get onSessionEnded before the bindings are cleared,
     * then stops session events so no later start or resume reattaches.
     */
    public void unbind() {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.unbindClient();
        this.viewBindings.clear();
        if(this.sessionManager != null) {
            this.sessionManager.removeSessionManagerListener(this, CastSession.class);
        }

        this.mediaListener = null;
    }

    /**
     * The main-thread check here also covers unbindClient, attachToSession and the click handlers,
     * which call it directly or through getRemoteMediaClient.
     */
    public boolean hasRemoteClient() {
        Preconditions.checkMainThread("Must be called from the main thread.");
        return this.remoteMediaClient != null;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        Preconditions.checkMainThread("Must be called from the main thread.");
        return this.remoteMediaClient;
    }

    public void setRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        Preconditions.checkMainThread("Must be called from the main thread.");
        this.mediaListener = listener;
    }

    /**
     * Returns the live shared instance, the same one passed to the seek controllers.
     */
    public final ProgressState getProgressState() {
        return this.progressState;
    }
}
