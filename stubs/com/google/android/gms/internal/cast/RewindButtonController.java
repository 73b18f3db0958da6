/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of the rewind button; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import android.view.View;
import app.cast.ui.MediaUiListener;

public class RewindButtonController extends MediaUiListener {
    public RewindButtonController(View view, int visibility) {
    }
}
