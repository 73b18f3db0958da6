/*
 * onShowCustomView and onHideCustomView bracket one full-screen session. The first stores the view
 * and its callback; the second undoes the layout change, tells the WebView the view is gone and
 * clears both. setFullscreen updates the flag and notifies both listeners, and onBackPressed lets
 * an activity end the session from Back.
 */
package app.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import org.dravenex.szmj.extend.VideoEnabledWebView;

/**
 * Shows a page's video full screen: the video view the WebView hands over goes into videoLayout
 * while the page's own layout is hidden, and comes out again when the video leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Both callback types are told about every change, and at most one of each is held.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    public interface ToggleListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private boolean fullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    private ToggleListener toggleListener;

    /**
     * webView is accepted but not stored.
     */
    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                       VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    /**
     * Sets the same field as setOnToggledFullscreen, so whichever is called last wins.
     */
    public void setFullscreenListener(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    public void setToggleListener(ToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE, so the page keeps its measured size behind the video.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        setFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // Without an active session, a second call included, nothing changes and the WebView
        // callback is not called.
        if (!fullscreen) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Lets the WebView know its view was removed. The field is cleared afterwards, so the
        // callback is not called twice.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;
        setFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view, WebChromeClient's default is used.
        if (loadingView == null) {
            return super.getVideoLoadingProgressView();
        }
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    /**
     * Leaves full screen: true when the video was full screen, so Back has been handled.
     */
    public boolean onBackPressed() {
        if (!fullscreen) {
            return false;
        }
        onHideCustomView();
        return true;
    }

    /**
     * The flag is set before the listeners run, so isFullscreen already gives the new state inside
     * them.
     */
    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(fullscreen);
        }
        if (toggleListener != null) {
            toggleListener.onFullscreenChanged(fullscreen);
        }
    }
}
