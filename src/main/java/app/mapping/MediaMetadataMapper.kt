/*
 * Copies a PlayItem into a MediaMetadataCompat builder and hands back that same builder for
 * chaining. Since PlayItem.id is its url, the media id and the media URI hold the same text.
 */
package app.mapping

import android.support.v4.media.MediaMetadataCompat
import app.model.PlayItem

object MediaMetadataMapper {
    /**
     * The track's metadata, grouped by its category, or by its album when it has none.
     */
    fun populate(builder: MediaMetadataCompat.Builder, item: PlayItem): MediaMetadataCompat.Builder =
        builder.apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.id)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, item.url)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.album)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.subtitle)
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.duration)
            // When the category is empty, the album takes its place: album "Hits" becomes the
            // genre.
            putString(MediaMetadataCompat.METADATA_KEY_GENRE, item.category.ifEmpty { item.album })
            // MusicService reads this key back as each listed item's browse flags, so the key text
            // must match there exactly.
            putLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS", 2L)
        }
}
