/*
 * Click listener that passes the clicked view straight to the controller's openExpandedControls;
 * it keeps no state beyond that controller.
 */
package app.cast.ui;

import android.view.View;

/**
 * A click on a bound view: Opens the expanded controls.
 */
final class ExpandedControlsClickListener implements View.OnClickListener {
    private final UIMediaController controller;

    ExpandedControlsClickListener(UIMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.openExpandedControls(view);
    }
}
