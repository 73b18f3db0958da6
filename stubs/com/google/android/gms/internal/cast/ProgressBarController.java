/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of a progress bar; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import android.widget.ProgressBar;
import app.cast.ui.MediaUiListener;

public class ProgressBarController extends MediaUiListener {
    public ProgressBarController(ProgressBar progressBar, long interval) {
    }
}
