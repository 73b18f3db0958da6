/*
 * Keeps direct references to one row's views, taken from the binding once per holder so that
 * rebinding does not search the layout again.
 */
package com.example.android.uamp

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.dravenex.szmj.databinding.FragmentMediaitemBinding

class MediaViewHolder(binding: FragmentMediaitemBinding) : RecyclerView.ViewHolder(binding.root) {
    val title: TextView = binding.title
    val subtitle: TextView = binding.subtitle
    val albumArt: ImageView = binding.albumArt
    val itemState: ImageView = binding.itemState
    val downloadIcon: ImageView = binding.ivDownload
    /**
     * Written only through setItem, which the adapter calls on each full refresh.
     */
    private var item: MediaItemData? = null
    fun setItem(data: MediaItemData){
        item = data
    }
}
