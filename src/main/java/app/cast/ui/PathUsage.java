package app.cast.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * A click on a bound view: Stops or toggles the remote playback.
 */
final class PathUsage implements View.OnClickListener {
    private final UIMediaController controller;

    PathUsage(UIMediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.stopRemotePlayback((ImageView) view);
    }
}
