/*
 * Passes each seek bar event, with its arguments unchanged, to the matching UIMediaController
 * method; it holds no state besides the controller.
 */
package app.cast.ui;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

/**
 * The cast seek bar's listener: hands its drags to the controller.
 */
public final class SeekBarListener {
    private final UIMediaController controller;

    SeekBarListener(UIMediaController controller) {
        this.controller = controller;
    }

    public void onProgressChanged(CastSeekBar seekBar, int progress, boolean fromUser) {
        // progress and fromUser go through untouched; no clamping or filtering happens here.
        controller.onSeekBarProgressChanged(seekBar, progress, fromUser);
    }

    public void onStartTrackingTouch(CastSeekBar seekBar) {
        controller.onSeekBarStartTrackingTouch(seekBar);
    }

    public void onStopTrackingTouch(CastSeekBar seekBar) {
        controller.onSeekBarStopTrackingTouch(seekBar);
    }
}
