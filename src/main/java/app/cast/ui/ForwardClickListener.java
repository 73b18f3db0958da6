/*
 * Click listener that hands the clicked view to the controller's forward seek.
 */
package app.cast.ui;

import android.view.View;

/**
 * A click on a bound view: Seeks forward by step.
 */
final class ForwardClickListener implements View.OnClickListener {
    private final UIMediaController controller;
    /**
     * Set once, so every click seeks forward by the same step.
     */
    private final long step;

    ForwardClickListener(UIMediaController controller, long step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public void onClick(View view) {
        controller.onSeekForward(view, step);
    }
}
