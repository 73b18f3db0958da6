/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of the button that opens the tracks chooser; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import android.app.Activity;
import android.view.View;
import app.cast.ui.MediaUiListener;

public class TracksChooserController extends MediaUiListener {
    public TracksChooserController(View view, Activity activity) {
    }
}
