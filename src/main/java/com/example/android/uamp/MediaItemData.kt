/*
 * Rows match by mediaId, and their contents compare by every field, isHeader included.
 */
package com.example.android.uamp

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

/**
 * A row of an audio list: a category or a track. url is the media id, the key of the track's
 * stored position.
 */
data class MediaItemData(
    val mediaId: String,
    val title: String,
    val subtitle: String,
    val albumArtUri: Uri,
    val isBrowsable: Boolean,
    val albumArtResId: Int,
    val url: String,
    val artist: String,
    val isHeader: Boolean = false
) {
    companion object {
        /**
         * Rows are the same item when their ids match; a change of the state icon alone is
         * updated with payload 1.
         */
        fun diffCallback() = object : DiffUtil.ItemCallback<MediaItemData>() {
            override fun areItemsTheSame(oldItem: MediaItemData, newItem: MediaItemData) =
                oldItem.mediaId == newItem.mediaId

            override fun areContentsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem == newItem

            // Copying the old row with the new albumArtResId tests whether anything else changed.
            // If only the icon id differs, the copy equals newItem and 1 is returned; if the title
            // changed as well, null asks for a full rebind.
            override fun getChangePayload(oldItem: MediaItemData, newItem: MediaItemData): Any? =
                if (oldItem.copy(albumArtResId = newItem.albumArtResId) == newItem) 1 else null
        }
    }
}
