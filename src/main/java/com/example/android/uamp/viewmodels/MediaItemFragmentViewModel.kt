/*
 * Turns the children of one media id in the music service's browse tree into list rows, and keeps
 * the state icon of the row now playing up to date. Construction subscribes to that id and starts
 * observing the connection's playback state and now-playing metadata. onCleared undoes all three:
 * the observers are registered forever, not tied to a lifecycle, so removing them there is the
 * only way they stop. Rows arrive through the subscription callback, and one shared observer
 * rewrites only their icons when playback changes.
 */
package com.example.android.uamp.viewmodels

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.android.uamp.MediaItemData
import media.connection.MusicServiceConnection
import org.s112.szmj.R

/**
 * The rows of one level of the audio tree, the track now playing marked with its state.
 */
class MediaItemFragmentViewModel(
    private val mediaId: String,
    private val connection: MusicServiceConnection
) : ViewModel() {

    private val items = MutableLiveData<List<MediaItemData>>()
    val mediaItems: LiveData<List<MediaItemData>> = items

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            // postValue works from any thread and replaces the whole list. A missing id, title or
            // subtitle becomes an empty string and a missing icon becomes Uri.EMPTY, so these row
            // fields never hold null. The id and the subtitle are each passed twice.
            items.postValue(children.map { child ->
                val id = child.mediaId ?: ""
                val subtitle = child.description.subtitle?.toString() ?: ""
                MediaItemData(
                    id, child.description.title?.toString() ?: "", subtitle,
                    child.description.iconUri ?: Uri.EMPTY, child.isBrowsable, stateIcon(id), id, subtitle
                )
            })
        }

        override fun onError(parentId: String) {
            // A failed load shows an empty list instead of keeping the previous rows.
            items.postValue(emptyList())
        }
    }

    private val stateObserver = Observer<Any?> {
        // Runs when either LiveData changes. It does nothing before the first load, while items
        // has no value. Otherwise it reposts copies with albumArtResId recomputed, so a track
        // change clears the old row's icon and sets the new one's.
        items.value?.let { rows -> items.postValue(rows.map { it.copy(albumArtResId = stateIcon(it.mediaId)) }) }
    }

    init {
        connection.subscribe(mediaId, subscriptionCallback)
        connection.playbackState.observeForever(stateObserver)
        connection.nowPlaying.observeForever(stateObserver)
    }

    /**
     * A pause icon on the track now playing, a play icon on it while paused, none on the others.
     */
    private fun stateIcon(id: String): Int {
        val current = connection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        // An empty id never matches, so a row without an id never gets an icon; 0 means no icon.
        if (id.isEmpty() || id != current) return 0
        // Buffering counts as playing and shows the pause icon. Paused, stopped, or no state at
        // all shows the play icon.
        return when (connection.playbackState.value?.state) {
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_BUFFERING -> R.drawable.ic_pause_white_36dp
            else -> R.drawable.ic_play_arrow_white_36dp
        }
    }

    override fun onCleared() {
        connection.playbackState.removeObserver(stateObserver)
        connection.nowPlaying.removeObserver(stateObserver)
        connection.unsubscribe(mediaId, subscriptionCallback)
    }

    class Factory(private val mediaId: String, private val connection: MusicServiceConnection) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored and this model is always built, so the factory must only be asked
         * for MediaItemFragmentViewModel. Any other T fails with a ClassCastException where the
         * result is used.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>) = MediaItemFragmentViewModel(mediaId, connection) as T
    }
}
