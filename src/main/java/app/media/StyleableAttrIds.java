/*
 * Gives the playback control view's styleable attribute array a plain static name.
 */
package app.media;

import org.s112.szmj.R;

public final class StyleableAttrIds {
    /**
     * The playback controls' attributes: 0 fast forward ms, 1 rewind ms, 2 show timeout ms.
     */
    public static final int[] controlViewAttrs = R.styleable.ExoVideoPlaybackControlView;

    private StyleableAttrIds() {
    }
}
