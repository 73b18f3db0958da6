/*
 * Click listener that forwards the clicked view unchanged to the controller's onPlayClicked; the
 * controller is its only state.
 */
package app.cast.ui;

import android.view.View;

/**
 * A click on a bound view: Plays the remote media.
 */
final class PlayClickListener implements View.OnClickListener {
    private final UIMediaController controller;

    PlayClickListener(UIMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.onPlayClicked(view);
    }
}
