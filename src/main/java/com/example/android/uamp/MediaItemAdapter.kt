/*
 * Binds media entries into list rows, and ListAdapter's diff callback decides which rows change.
 * Each bind wires the row click and the download-icon click to the ClickListener. It then either
 * updates only the state icon for a payload of 1, or rewrites every field and loads album art
 * through Glide with one shared set of request options.
 */
package com.example.android.uamp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.media.MediaDataStore
import org.s112.szmj.R
import org.dravenex.szmj.databinding.FragmentMediaitemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class MediaItemAdapter(private val clickListener: ClickListener): ListAdapter<MediaItemData
    , MediaViewHolder>(MediaItemData.Companion.diffCallback()) {
    // Built once and reused for every Glide load, with the lotus drawable shown both while loading
    // and on failure.
    private val requestBuilder: RequestOptions

    init {
      requestBuilder = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.lotus)
        .error(R.drawable.lotus)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MediaViewHolder(FragmentMediaitemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // An empty payload list makes fullRefresh true, so a plain bind rewrites the whole row.
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)

        var fullRefresh = payloads.isEmpty()

        // Set again on every bind because a recycled holder would otherwise still report the
        // previous item.
        holder.itemView.setOnClickListener {
            clickListener.onItemClicked(item)
        }

        // Handle clicking of the download icon:
        if (item.isBrowsable) {
            holder.downloadIcon.visibility = View.GONE
        } else {
            val uri = MediaDataStore.buildTitle(item.mediaId)
            // The icon shows only when the built string ends in ".mp3", so "song.mp3" shows it and
            // "album" hides it.
            val isDownloadable = uri.endsWith(".mp3")
            holder.downloadIcon.visibility = if (isDownloadable) {
                View.VISIBLE
            } else {
                View.GONE
            }

            if (isDownloadable) {
                holder.downloadIcon.setOnClickListener {
                    clickListener.onMediaUriClicked(uri, item.mediaId)
                }
            }
        }

        // A payload of 1 only refreshes the state icon; any other payload forces a full rebind
        for (resultCode in payloads) {
            // Payloads are Any, so only a value equal to the Int 1 matches: [1] skips the full
            // rebind, while [1, 2] does both.
            when (resultCode) {
                1 -> {
                    holder.itemState.setImageResource(item.albumArtResId)
                }
                else -> {
                    fullRefresh = true
                }
            }
        }

        if (fullRefresh) {
            holder.setItem(item)
            holder.title.text = item.title
            holder.subtitle.text = item.subtitle
            holder.itemState.setImageResource(item.albumArtResId)

            // Glide runs only for a non-empty URI that does not contain "ic_album".
            if (item.albumArtUri.toString().isNotEmpty() && !item.albumArtUri.toString().contains("ic_album")) {
                val av = item.albumArtUri.toString()
                if(av.isEmpty()){
                    return
                }
                try {
                    Glide.with(holder.albumArt)
                        .load(av)
                        .apply(requestBuilder)
                        .into(holder.albumArt)
                }catch (e : Exception){
                    // A load error is logged rather than thrown, so the rest of the row stays
                    // bound.
                    e.printStackTrace()
                }

            }
        }
    }

    interface ClickListener {
        //条目点击
        fun onItemClicked(item: MediaItemData)

        //图标点击
        fun onMediaUriClicked(uri: String, categoryId: String)
    }
}
