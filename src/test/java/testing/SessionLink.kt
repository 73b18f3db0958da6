/*
 * SessionLink holds the one session's callback and handler, its last metadata and every registered
 * controller callback, and the three shadows read and write it. A controller's transport command
 * is posted to the session's handler and run against whatever callback is set when it runs. A
 * session's setMetadata stores the value for getMetadata and posts it to each listener on that
 * listener's handler.
 */
package testing

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.shadows.ShadowTransportControls

/**
 * Robolectric has no media session service. These shadows play its part in one process: a
 * controller's commands reach the session's callback, and the session's metadata reaches the
 * controllers. (Playback state already travels through the compat session's own binder.)
 */
object SessionLink {
    var callback: MediaSession.Callback? = null
    var handler = Handler(Looper.getMainLooper())
    var metadata: MediaMetadata? = null
    /**
     * Entries are added on register and dropped only by reset, which also forgets the callback and
     * metadata shared by the whole run.
     */
    val listeners = mutableListOf<Pair<MediaController.Callback, Handler>>()

    fun send(command: MediaSession.Callback.() -> Unit) {
        // The callback is read when the post runs, so a command is dropped if no callback is set
        // by then.
        handler.post { callback?.command() }
    }

    fun reset() {
        callback = null
        metadata = null
        listeners.clear()
    }
}

@Implements(MediaSession::class)
class LinkedMediaSession : ShadowMediaSession() {
    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        SessionLink.callback = callback
        // A null handler means the main looper, here and for listeners.
        SessionLink.handler = handler ?: Handler(Looper.getMainLooper())
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        SessionLink.metadata = metadata
        SessionLink.listeners.forEach { (listener, handler) -> handler.post { listener.onMetadataChanged(metadata) } }
    }
}

@Implements(MediaController::class)
class LinkedMediaController : ShadowMediaController() {
    @Implementation
    override fun getMetadata(): MediaMetadata? = SessionLink.metadata

    @Implementation
    override fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
        super.registerCallback(callback, handler)
        SessionLink.listeners += callback to (handler ?: Handler(Looper.getMainLooper()))
    }
}

@Implements(MediaController.TransportControls::class)
class LinkedTransportControls : ShadowTransportControls() {
    @Implementation
    protected fun playFromMediaId(mediaId: String, extras: Bundle?) = SessionLink.send { onPlayFromMediaId(mediaId, extras) }

    @Implementation
    override fun play() = SessionLink.send { onPlay() }

    @Implementation
    override fun pause() = SessionLink.send { onPause() }

    @Implementation
    override fun seekTo(pos: Long) = SessionLink.send { onSeekTo(pos) }

    @Implementation
    override fun stop() = SessionLink.send { onStop() }

    /**
     * A null args Bundle becomes an empty one, so the callback never gets null.
     */
    @Implementation
    override fun sendCustomAction(action: String, args: Bundle?) = SessionLink.send { onCustomAction(action, args ?: Bundle()) }
}
