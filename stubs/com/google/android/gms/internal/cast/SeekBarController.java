/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of the seek bar; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import app.cast.ui.MediaUiListener;
import app.cast.ui.ProgressState;

public class SeekBarController extends MediaUiListener {
    public SeekBarController(com.google.android.gms.cast.framework.media.widget.CastSeekBar seekBar, long interval, ProgressState progressState) {
    }
}
