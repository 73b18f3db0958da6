/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the controller of a text view of metadata; it keeps the session's client as its base does. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import android.view.View;
import android.widget.TextView;
import app.cast.ui.MediaUiListener;
import java.util.List;

public class TextViewController extends MediaUiListener {
    public TextViewController(TextView textView, List keys) {
    }
}
