/*
 * Click listener that hands the clicked view to the controller's toggleMute.
 */
package app.cast.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * A click on a bound view: Toggles the cast mute.
 */
final class MuteToggleClickListener implements View.OnClickListener {
    private final UIMediaController controller;

    MuteToggleClickListener(UIMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // The view is cast to ImageView, so this listener must be bound only to ImageViews, or a
        // click throws ClassCastException.
        controller.toggleMute((ImageView) view);
    }
}
