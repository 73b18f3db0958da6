/*
 * Feeds the now-playing bar from the shared service connection. Two observers turn the
 * connection's playback state into a play or pause icon, and its metadata into a Metadata value. A
 * Handler loop on the main looper re-reads the state every second and estimates the current
 * position. Construction starts all three; onCleared removes the observers and clears the flag the
 * loop checks. seekTo passes straight to the session's transport controls.
 */
package com.example.android.uamp.viewmodels

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import media.connection.MusicServiceConnection
import org.s112.szmj.R

/**
 * The now-playing bar: the track's metadata, the play/pause icon and the position, about once a
 * second while it plays.
 */
class NowPlayingFragmentViewModel(
    app: Application,
    private val connection: MusicServiceConnection
) : AndroidViewModel(app) {

    data class Metadata(val mediaId: String, val title: String?, val artist: String?, val duration: Long) {
        companion object {
            /**
             * "m:ss", e.g. 125000 ms gives "2:05"; 0 or an unknown time gives "0:00".
             */
            fun formatTime(context: Context, position: Long): String {
                // Negative input is clamped to 0 before the split into whole minutes and seconds.
                // Both numbers go to the duration_format string.
                val seconds = position.coerceAtLeast(0) / 1000
                return context.getString(R.string.duration_format, seconds / 60, seconds % 60)
            }
        }
    }

    val metadata = MutableLiveData<Metadata>()
    /**
     * Starts on the play icon so the bar shows something before the first playback state arrives.
     */
    val playPauseIcon = MutableLiveData<Int>().apply { value = R.drawable.ic_play_arrow_white_36dp }
    val position = MutableLiveData<Long>().apply { value = 0L }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Checked at the end of each tick. Once it is false, the loop stops after the tick already
     * posted has run.
     */
    private var watching = true

    /**
     * Buffering counts as playing and shows the pause icon; every other state, STATE_NONE
     * included, shows play.
     */
    private val stateObserver = Observer<PlaybackStateCompat> { state ->
        playPauseIcon.postValue(
            if (state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_BUFFERING) {
                R.drawable.ic_pause_white_36dp
            } else {
                R.drawable.ic_play_arrow_white_36dp
            }
        )
    }

    private val metadataObserver = Observer<MediaMetadataCompat> { data ->
        val id = data.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        // A missing or empty id, as in the connection's NOTHING_PLAYING, posts nothing, so the
        // last Metadata stays shown.
        if (!id.isNullOrEmpty()) {
            metadata.postValue(
                Metadata(
                    id, data.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                    data.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
                    data.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                )
            )
        }
    }

    init {
        connection.playbackState.observeForever(stateObserver)
        connection.nowPlaying.observeForever(metadataObserver)
        watchPosition()
    }

    private fun watchPosition() {
        // Each tick schedules the next one, so the loop runs about once a second for the model's
        // life.
        handler.postDelayed({
            connection.playbackState.value?.let { state ->
                val current = if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                    // While playing, this adds the time since the session's last update, scaled by
                    // speed. For example, position 10000 ms, updated 4000 ms ago at speed 1.5,
                    // gives 10000 + 6000 = 16000. In any other state the stored position stands.
                    state.position + ((SystemClock.elapsedRealtime() - state.lastPositionUpdateTime) * state.playbackSpeed).toLong()
                } else {
                    state.position
                }
                // Posts only on a change, so a paused track does not wake observers every second.
                // With no playback state at all, nothing is posted.
                if (position.value != current) position.postValue(current)
            }
            if (watching) watchPosition()
        }, 1000)
    }

    /**
     * Needs the connection to have connected, since transportControls reads its controller.
     */
    fun seekTo(position: Long) = connection.transportControls.seekTo(position)

    override fun onCleared() {
        // Cleared first so the loop ends; the tick already queued still runs once more.
        watching = false
        connection.playbackState.removeObserver(stateObserver)
        connection.nowPlaying.removeObserver(metadataObserver)
    }

    class Factory(private val app: Application, private val connection: MusicServiceConnection) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Like the other factory, this ignores modelClass and always builds
         * NowPlayingFragmentViewModel.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>) = NowPlayingFragmentViewModel(app, connection) as T
    }
}
