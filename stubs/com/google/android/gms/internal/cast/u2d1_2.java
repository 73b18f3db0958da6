/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of a cover image; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import app.cast.ui.MediaUiListener;

public class u2d1_2 extends MediaUiListener {
    public u2d1_2(ImageView imageView, Activity activity, com.google.android.gms.cast.framework.media.u2bc_2 hints, int type, View placeholder) {
    }
}
