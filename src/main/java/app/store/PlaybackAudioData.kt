package app.store

import app.model.Playback

/**
 * Routes a playback to the playback_audio table in insert.
 */
data class PlaybackAudioData(
    val playback: Playback
) : TableData()
