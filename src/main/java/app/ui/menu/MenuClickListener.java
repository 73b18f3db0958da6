package app.ui.menu;

import me.kareluo.ui.OptionMenuView;

import org.dravenex.szmj.exoplayer.ui.ExoVideoPlaybackControlView;

public final class MenuClickListener implements OptionMenuView.OnOptionMenuClickListener {

    /**
     * Set once in the constructor and final, so it is never reassigned.
     */
    public final ExoVideoPlaybackControlView playbackView;

    public MenuClickListener(ExoVideoPlaybackControlView pv) {
        playbackView = pv;
    }
}
