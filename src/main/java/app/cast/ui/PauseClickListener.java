/*
 * Click listener that passes the clicked view to the controller's onPauseClicked and holds no
 * state of its own.
 */
package app.cast.ui;

import android.view.View;

/**
 * A click on a bound view: Pauses the remote playback.
 */
final class PauseClickListener implements View.OnClickListener {
    private final UIMediaController controller;

    PauseClickListener(UIMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.onPauseClicked(view);
    }
}
