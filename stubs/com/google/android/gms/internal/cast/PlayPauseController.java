/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of the play/pause button; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import app.cast.ui.MediaUiListener;

public class PlayPauseController extends MediaUiListener {
    public PlayPauseController(ImageView imageView, Activity activity, Drawable play, Drawable pause, Drawable stop, View loading, boolean showLoading) {
    }
}
