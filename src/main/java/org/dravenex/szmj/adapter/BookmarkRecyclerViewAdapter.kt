/*
 * Lists bookmarks from a caller-owned mutable list and adds a multi-select mode beside single-row
 * actions. A tap on a row's container deletes that bookmark from the database and the list at
 * once. A tap on the item view opens it through the listener, or toggles it once a long press has
 * turned selection mode on. Selected bookmarks are kept in selectedItems, matched by equality, and
 * each toggle reports the mode and count through listener.onItemChecked.
 */
package org.dravenex.szmj.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.DateUtils
import app.model.Bookmark
import app.store.DatabaseHandler
import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.databinding.ItemBookmarkBinding
import org.dravenex.szmj.fragment.BookmarksFragment

/**
 * [RecyclerView.Adapter] that can display a [Bookmark].
 */
class BookmarkRecyclerViewAdapter(
    private val context: Context,
    val values: MutableList<Bookmark>,
    private val listener: BookmarksFragment.OnBookmarkInteractionListener?
) : RecyclerView.Adapter<BookmarkRecyclerViewAdapter.ViewHolder>() {

    private var selectionMode = false
    private val TAG = "BookmarkAdapter"



    /**
     * Cleared whenever selection mode starts or ends, so it only holds picks from the current
     * long-press session.
     */
    val selectedItems = mutableListOf<Bookmark>()
    var selectionListener: SelectionListener? = null

    interface SelectionListener {
        fun onSelectionModeChanged(active: Boolean)
    }

    private fun getBackgroundColor(): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
        // Falls back to opaque 0xFFFAFAFA when the theme does not resolve colorBackground; the
        // TypedArray is recycled right after.
        val color = typedArray.getColor(0, 0xFFFAFAFA.toInt())
        typedArray.recycle()
        return color
    }




    inner class ViewHolder(val binding: ItemBookmarkBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    /*
Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent an item.
 */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            ItemBookmarkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    /*
     Called by RecyclerView to display the data at the specified position. This method should update the contents of the
      {@link ViewHolder#itemView} to reflect the item at the given position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookmark = values[position]
        holder.binding.titleView.text = bookmark.title
        holder.binding.siteView.text = getSiteName(bookmark.category)
        holder.binding.dateView.text = DateUtils.formatTime(
            bookmark.createdDate,
            DateUtils.dateFormat
        ) + "　" + bookmark.description

        // Every bind resets the row to the unselected look, since a recycled view may still carry
        // the colours of a selected row.
        holder.binding.container.setBackgroundColor(getBackgroundColor())
        holder.binding.iconBackground.setBackgroundResource(R.color.icon_background_pink)
        holder.binding.checkIcon.visibility = View.INVISIBLE
        holder.binding.container.setOnClickListener {
            // Removes the row from the BOOKMARK table and from values, then rebinds the whole list
            // so the positions captured in other rows' listeners are refreshed.
            MyApp.dbHandler.deleteById(DatabaseHandler.TableType.BOOKMARK, bookmark.bookmarkId)
            values.remove(bookmark)
            // 触发数据更新
            notifyDataSetChanged()
        }



        holder.itemView.setBackgroundColor(getBackgroundColor())

        holder.itemView.setOnClickListener {
            if (!selectionMode) {
                listener?.onBookmarkClicked(bookmark)
            } else {
                toggleSelection(holder, position)
            }
        }

        holder.itemView.setOnLongClickListener {
            selectionMode = true
            // Rows selected before are bound again, which gives them the unselected look.
            selectedItems.filter { it != bookmark }.forEach { notifyItemChanged(values.indexOf(it)) }
            // Because the old selection is cleared first, the toggle below always adds the pressed
            // bookmark, giving a count of 1.
            selectedItems.clear()
            toggleSelection(holder, position)
            selectionListener?.onSelectionModeChanged(selectionMode)
            // Returning true consumes the long press, so the click listener does not also toggle
            // the row.
            true
        }
    }

    // 辅助方法
    private fun getSiteName(type: Int?): String {
        // Maps a category code to a site label; null or any unlisted code gives "未设定".
        return when(type) {
            7    -> "明慧网"
            9    -> "法轮大法网"
            15   -> "神韵艺术团"
            81   -> "新唐人节目表"
            14   -> "神州明见"
            1    -> "动态网"
            2    -> "大纪元"
            10   -> "大纪元退党网站"
            5    -> "新纪元周刊"
            3    -> "新唐人"
            11   -> "无界"
            6    -> "希望之声"
            8    -> "正见网"
            4    -> "看中国"
            69   -> "明见网"
            else -> "未设定"
        }
    }

    // 列表数量
    override fun getItemCount(): Int = values.size

    fun toggleSelection(holder: ViewHolder, position: Int) {
        val bookmark = values[position]
        // Example: with two bookmarks selected, tapping one of them removes it and reports (true,
        // 1); the mode stays on even when the count reaches 0.
        if (selectedItems.contains(bookmark)) {
            selectedItems.remove(bookmark)
            holder.itemView.setBackgroundColor(getBackgroundColor())
            holder.binding.container.setBackgroundColor(getBackgroundColor())
            holder.binding.iconBackground.setBackgroundResource(R.color.icon_background_pink)
            holder.binding.checkIcon.visibility = View.INVISIBLE
        } else {
            selectedItems.add(bookmark)
            holder.itemView.setBackgroundResource(R.color.item_background_light)
            holder.binding.container.setBackgroundResource(R.color.item_background_light_gray)
            holder.binding.iconBackground.setBackgroundResource(R.color.item_background_gray)
            holder.binding.checkIcon.visibility = View.VISIBLE
        }
        listener?.onItemChecked(selectionMode,selectedItems.size)
    }

    fun deleteSelected() {
        // Removes the selected bookmarks from values by equality and reports (false, 0) to the
        // listener before rebinding all rows.
        values.removeAll(selectedItems)
        selectionMode = false
        selectedItems.clear()
        listener?.onItemChecked(selectionMode,selectedItems.size)
        notifyDataSetChanged()
    }

    fun exitSelectionMode() {
        // Unlike deleteSelected, this calls neither listener; it only clears the state and
        // rebinds, so every row returns to the unselected look.
        selectionMode = false
        selectedItems.clear()
        notifyDataSetChanged()
    }
}
