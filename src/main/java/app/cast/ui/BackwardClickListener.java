/*
 * Click listener that hands the clicked view to UIMediaController's backward seek.
 */
package app.cast.ui;

import android.view.View;

/**
 * A click on a bound view: Seeks backward by step.
 */
final class BackwardClickListener implements View.OnClickListener {
    private final UIMediaController controller;
    /**
     * Fixed at construction, so every click seeks back by the same amount.
     */
    private final long step;

    BackwardClickListener(UIMediaController controller, long step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public void onClick(View view) {
        controller.onSeekBackward(view, step);
    }
}
