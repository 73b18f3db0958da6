package app.store

import app.model.Playback

/**
 * Routes a playback to the playback_audio table in insert2.
 */
data class PlaybackAudioData(
    val playback: Playback
) : TableData()
