/*
 * Click listener that hands the clicked view to the controller's togglePlayback.
 */
package app.cast.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * A click on a bound view: Toggles the remote playback.
 */
final class PlayPauseClickListener implements View.OnClickListener {
    private final UIMediaController controller;

    PlayPauseClickListener(UIMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // Bind this listener only to an ImageView; any other view makes this cast throw
        // ClassCastException.
        controller.togglePlayback((ImageView) view);
    }
}
