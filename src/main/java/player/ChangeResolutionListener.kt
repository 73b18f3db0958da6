/*
 * Passes the index picked in the control view's resolution menu unchanged to
 * PlayerZb1Activity.selectResolution, and the activity alone decides what that index means.
 */
package player

import org.dravenex.szmj.activity.PlayerZb1Activity
import org.dravenex.szmj.exoplayer.ui.ExoVideoPlaybackControlView
import org.dravenex.szmj.exoplayer.ui.ExoVideoView

/**
 * Hands a choice in the live-TV player's menu to the player.
 */
class ChangeResolutionListener(private val activity: PlayerZb1Activity, view: ExoVideoView) :
    ExoVideoPlaybackControlView.ChangeResolutionListener {
    override fun onChangeResolution(index: Int) = activity.selectResolution(index)
}
