/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the cast seek bar, a view that keeps its progress and its listener. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing and handles no touch, unlike the Cast library's seek bar.
 */
public class CastSeekBar extends View {
    public app.cast.ui.SeekBarListener seekBarListener;
    private int progress;

    public CastSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }
}
