/*
 * Nothing is browsable until a client sends the PLAY_PATH custom action. loadPath then builds a
 * MediaTree in the main-thread scope, answers the requests held in pendingResults, notifies
 * clients and restarts any track that was playing. play() sets the session metadata and starts
 * ExoPlayer, and PlayerListener republishes the state after every player event.
 */
package com.example.android.uamp.media

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import app.media.MediaDataStore
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import media.source.MediaTree
import media.source.RemoteMusicSource
import com.google.android.exoplayer2.MediaItem as PlayerItem

/**
 * Plays the audio lists: a media browser service whose tree is built from the tracks of the
 * channel path it is given, and whose session plays a track with ExoPlayer.
 */
class MusicService : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    private lateinit var player: ExoPlayer
    /**
     * Main dispatcher: loadPath's coroutine touches tree and pendingResults on the same thread as
     * the service callbacks, with no locking.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var tree: MediaTree? = null
    /**
     * Load requests that arrived before any tree existed, each with its detached result; the next
     * loadPath answers them.
     */
    private val pendingResults = mutableListOf<Pair<String, Result<MutableList<MediaItem>>>>()
    /**
     * The store entry last passed to play(); loadPath uses it to find the same track on a new
     * path.
     */
    private var playing: MediaMetadataCompat? = null

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this).build().apply { addListener(PlayerListener()) }
        session = MediaSessionCompat(this, "MusicService").apply {
            setCallback(SessionCallback())
            isActive = true
        }
        // Clients cannot connect to the service until this token is set.
        sessionToken = session.sessionToken
        publishState()
    }

    override fun onDestroy() {
        // Cancelling first stops a running loadPath before it can reach the released session or
        // player.
        scope.cancel()
        session.release()
        player.release()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot("/", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        val current = tree
        if (current == null) {
            // Detaching lets the result be sent after this method returns; it is answered once
            // loadPath has a tree.
            result.detach()
            pendingResults += parentId to result
        } else {
            result.sendResult(children(current, parentId))
        }
    }

    /**
     * Null when the tree has no such parent. Flags are read from FLAGS_KEY, and a missing value
     * reads as 0.
     */
    private fun children(tree: MediaTree, parentId: String): MutableList<MediaItem>? =
        tree.getChildren(parentId)?.map { MediaItem(it.description, it.getLong(FLAGS_KEY).toInt()) }?.toMutableList()

    /**
     * Builds the tree from the tracks on path; a track that was playing goes on from the same
     * place on the new path.
     */
    private fun loadPath(path: String) {
        // Both are taken before the launch: the path the playing track used, and the player's
        // position at the time of the request.
        val original = playing?.let { MediaDataStore.getPathForMedia(it.description.mediaId ?: "") }
        val position = player.currentPosition
        scope.launch {
            val source = RemoteMusicSource(this@MusicService)
            source.load(path)
            val newTree = MediaTree(this@MusicService, source)
            tree = newTree
            pendingResults.forEach { (parentId, result) -> result.sendResult(children(newTree, parentId)) }
            pendingResults.clear()
            // The root and each of its children are marked as changed, so clients reload lists
            // built on the old path; deeper levels are not notified.
            notifyChildrenChanged("/")
            newTree.getChildren("/")?.forEach { notifyChildrenChanged(it.description.mediaId ?: "") }
            // Matching goes by path, not by id: a track playing at 42000 ms restarts at 42000 ms
            // on the store entry whose path equals its old one.
            if (original != null) {
                MediaDataStore.mediaItems.firstOrNull { MediaDataStore.getPathForMedia(mediaIdOf(it)) == original }
                    ?.let { play(it, position) }
            }
        }
    }

    private fun mediaIdOf(metadata: MediaMetadataCompat) =
        metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: ""

    private fun play(metadata: MediaMetadataCompat, positionMs: Long) {
        playing = metadata
        // Only the id, title, artist and duration are copied. A duration such as -1 from
        // PlayItem.create is replaced later, once the player knows the real one.
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaIdOf(metadata))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
                .build()
        )
        // The start position goes with the item, so playback begins there without a separate seek.
        player.setMediaItem(PlayerItem.fromUri(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)), positionMs)
        player.prepare()
        player.play()
    }

    private fun publishState() {
        // READY splits on playWhenReady: READY with playWhenReady false is PAUSED, and IDLE and
        // ENDED both become STOPPED.
        val state = when {
            player.playbackState == Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            player.playbackState == Player.STATE_READY && player.playWhenReady -> PlaybackStateCompat.STATE_PLAYING
            player.playbackState == Player.STATE_READY -> PlaybackStateCompat.STATE_PAUSED
            else -> PlaybackStateCompat.STATE_STOPPED
        }
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, player.currentPosition, player.playbackParameters.speed)
                .build()
        )
    }

    private inner class PlayerListener : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // Republishing after every batch of events keeps the session's position and state
            // current.
            publishState()
            val duration = player.duration
            val current = playing
            // Writes the duration once per change: a stored -1 with a player duration of 183000 ms
            // is replaced, and on later events the two match, so nothing is written.
            if (player.playbackState == Player.STATE_READY && current != null && duration != C.TIME_UNSET &&
                session.controller.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) != duration
            ) {
                session.setMetadata(
                    MediaMetadataCompat.Builder(session.controller.metadata)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                        .build()
                )
            }
        }
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // An id not found in MediaDataStore does nothing; a found one starts playing from 0.
            MediaDataStore.mediaItems.firstOrNull { mediaIdOf(it) == mediaId }?.let { play(it, 0) }
        }

        override fun onPlay() = player.play()

        override fun onPause() = player.pause()

        override fun onSeekTo(pos: Long) = player.seekTo(pos)

        override fun onStop() {
            player.stop()
            publishState()
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            // Any other action, or a missing path extra, is ignored; each accepted call rebuilds
            // the tree.
            if (action == ACTION_PLAY_PATH) extras?.getString(EXTRA_PATH)?.let { loadPath(it) }
        }
    }

    companion object {
        const val ACTION_PLAY_PATH = "com.example.android.uamp.media.PLAY_PATH"
        const val EXTRA_PATH = "path"
        /**
         * Must equal the key under which MediaMetadataMapper writes the flags.
         */
        private const val FLAGS_KEY = "com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS"
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO or
            PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
    }
}
