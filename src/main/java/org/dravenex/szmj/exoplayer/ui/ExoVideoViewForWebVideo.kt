/*
 * Every method forwards one call to ExoVideoView under the name the web-video code uses, and the
 * class keeps no state of its own; loadVideo first wraps the bare url in a VideoSource.
 */
package org.dravenex.szmj.exoplayer.ui

import android.content.Context
import android.util.AttributeSet
import app.model.VideoItem
import media.VideoSource

/**
 * The video view of the web-video player, which names the same calls in its own words.
 */
class ExoVideoViewForWebVideo(context: Context, attrs: AttributeSet?) : ExoVideoView(context, attrs) {

    fun loadVideo(url: String): Boolean = play(VideoSource("", url))

    fun bindVideoItem(item: VideoItem?): Boolean = play(item)

    fun setPlaying(playing: Boolean) = setLoading(playing)

    fun stopPlayback() = resetPlayer()

    fun release() = releasePlayer()
}
