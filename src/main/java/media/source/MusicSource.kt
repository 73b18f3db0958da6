/*
 * Declares a track source that loads a path in a suspend call and then iterates its tracks, plus a
 * base class that carries a numeric load state.
 */
package media.source

import android.support.v4.media.MediaMetadataCompat

/**
 * The tracks of one channel path.
 */
interface MusicSource : Iterable<MediaMetadataCompat> {
    suspend fun load(path: String)
}

/**
 * A source with its load state: 2 loading, 3 loaded, 4 empty or failed.
 */
abstract class AbstractMusicSource : MusicSource {
    var state: Int = 0
}
