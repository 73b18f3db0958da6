/*
 * Connects once to MusicService through a MediaBrowserCompat and republishes what its session
 * reports as LiveData for the view models. Construction starts the connect. On success, the
 * callback builds the MediaControllerCompat and registers a controller callback, which posts every
 * state and metadata change and substitutes the empty placeholders for null. Until then, reading
 * transportControls or calling resume fails, because the lateinit controller is not yet set; stop
 * checks isConnected first. getInstance shares one connection per process.
 */
package media.connection

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData
import app.media.MediaDataStore
import com.example.android.uamp.media.MusicService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's one connection to MusicService: its browse tree, its session's state and metadata,
 * and the controls that drive it.
 */
class MusicServiceConnection(context: Context, serviceComponent: ComponentName) {
    /**
     * Set by postValue, so value stays null until the main looper runs the post. stop compares
     * with true, so null counts as not connected.
     */
    val isConnected = MutableLiveData<Boolean>().apply { postValue(false) }
    val playbackState = MutableLiveData<PlaybackStateCompat>().apply { postValue(EMPTY_PLAYBACK_STATE) }
    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply { postValue(NOTHING_PLAYING) }

    /**
     * The channel path the service was last given.
     */
    var currentPath: String? = null
        private set

    /**
     * True while there are audio lists to play.
     */
    val isPlayable: Boolean
        get() = MediaDataStore.hasAnyItems()

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    /**
     * Must be declared before mediaBrowser. Properties initialize in order, and the browser's
     * initializer passes this callback and calls connect.
     */
    private val connectionCallback = ConnectionCallback(context)
    private val mediaBrowser = MediaBrowserCompat(context, serviceComponent, connectionCallback, null).apply { connect() }
    /**
     * Set only in onConnected and never cleared.
     */
    private lateinit var mediaController: MediaControllerCompat

    fun subscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) =
        mediaBrowser.subscribe(parentId, callback)

    fun unsubscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) =
        mediaBrowser.unsubscribe(parentId, callback)

    /**
     * Gives the service a new channel path; what was playing goes on from there.
     */
    suspend fun playPath(path: String) = withContext(Dispatchers.Main) {
        // Recorded on the main thread before the action is sent, so currentPath names the last
        // path requested even before the service acts on it.
        currentPath = path
        transportControls.sendCustomAction(MusicService.ACTION_PLAY_PATH, Bundle().apply {
            putString(MusicService.EXTRA_PATH, path)
        })
    }

    fun stop() {
        if (isConnected.value == true) transportControls.stop()
    }

    /**
     * Shows the session's state again, as when the screen comes back.
     */
    fun resume() {
        // Pulls the session's current values instead of waiting for a change. A null value leaves
        // that LiveData as it is.
        mediaController.playbackState?.let { playbackState.postValue(it) }
        mediaController.metadata?.let { nowPlaying.postValue(it) }
    }

    private inner class ConnectionCallback(private val context: Context) : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // Each successful connect builds a new controller with its own callback, using the
            // session token the now-connected browser provides.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(ControllerCallback())
            }
            isConnected.postValue(true)
        }

        override fun onConnectionSuspended() {
            isConnected.postValue(false)
        }

        override fun onConnectionFailed() {
            isConnected.postValue(false)
        }
    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // A null state or null metadata is posted as the matching placeholder, so observers
            // never get null from here.
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: NOTHING_PLAYING)
        }

        override fun onSessionDestroyed() {
            // A destroyed session is reported the same way as a lost connection: isConnected
            // becomes false.
            connectionCallback.onConnectionSuspended()
        }
    }

    companion object {
        /**
         * STATE_NONE at position 0 and speed 0.
         */
        val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
            .build()
        /**
         * Empty id and zero duration. Both view models skip rows or metadata with an empty id, so
         * this shows as nothing playing.
         */
        val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
            .build()

        @Volatile
        private var connection: MusicServiceConnection? = null

        /**
         * Double-checked locking on the volatile field. The first caller's context and component
         * are used, and later arguments are ignored.
         */
        fun getInstance(context: Context, serviceComponent: ComponentName): MusicServiceConnection =
            connection ?: synchronized(this) {
                connection ?: MusicServiceConnection(context, serviceComponent).also { connection = it }
            }
    }
}
