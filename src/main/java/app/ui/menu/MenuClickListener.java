/*
 * Forwards every option-menu click to the playback view as the clicked menu's id.
 */
package app.ui.menu;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.dravenex.szmj.exoplayer.ui.ExoVideoPlaybackControlView;

public final class MenuClickListener implements OptionMenuView.OnOptionMenuClickListener {

    public final ExoVideoPlaybackControlView playbackView;

    public MenuClickListener(ExoVideoPlaybackControlView pv) {
        playbackView = pv;
    }

    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menu) {
        playbackView.onMenuClick(menu.getId());
        // Returns true for every click, whatever the id.
        return true;
    }
}
