/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the listener of seek bar drags. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

public interface SeekBarDragListener {
    void onSeekPositionChanged(long position);

    void onTrackingTouch(boolean trackingEnded);
}
