/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of a cover image; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import app.cast.ui.MediaUiListener;

import com.google.android.gms.cast.framework.media.ImageHints;

public class ImageViewController extends MediaUiListener {
    public ImageViewController(ImageView imageView, Activity activity, ImageHints hints, int type, View placeholder) {
    }
}
