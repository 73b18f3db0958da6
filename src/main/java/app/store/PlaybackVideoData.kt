package app.store

import app.model.Playback

/**
 * Routes a playback to the playback_video table in insert.
 */
data class PlaybackVideoData(
    val playback: Playback
) : TableData()
