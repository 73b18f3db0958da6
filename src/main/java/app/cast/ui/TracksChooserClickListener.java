package app.cast.ui;

import android.view.View;

/**
 * A click on a bound view: Opens the tracks chooser.
 */
final class TracksChooserClickListener implements View.OnClickListener {
    private final UIMediaController controller;

    TracksChooserClickListener(UIMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.showTracksChooser(view);
    }
}
