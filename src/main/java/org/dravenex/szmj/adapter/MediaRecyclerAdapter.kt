/*
 * Shows category headers and media entries in one RecyclerView. setItems fills items and a
 * parallel viewTypes list, so index i in both lists describes row i. getItemViewType passes the
 * type's ordinal to RecyclerView, and onCreateViewHolder turns that ordinal back into a header
 * holder or an entry holder. onBindViewHolder fills the holders, loads pictures with Glide and
 * reports clicks to the listener given in the constructor.
 */
package org.dravenex.szmj.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.LinkUtils
import app.common.Logger
import app.common.ProtocolUtils
import app.media.MediaDataStore
import app.media.MediaType
import app.model.MediaListItem
import app.util.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.activity.MainActivity
import org.dravenex.szmj.databinding.ItemZxysCategoryBinding
import org.dravenex.szmj.databinding.ItemZxysCommonBinding

// 信息列表的适配器
class MediaRecyclerAdapter(
    private val context: Context,
    private val fragmentCallBack: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 注意，它实质上是下面viewTypes的数据源。
    // 它与viewTypes按位置一一对应，分类项对应 viewTypes[X] == MediaType.VIEW_HOLDER_TYPE_CATEGORY。
    private val items: MutableList<MediaListItem> = mutableListOf()

    // 数据类型，用于区分不同的数据
    private val viewTypes: MutableList<MediaType> = mutableListOf()

    // 分类项的视图持有者
    class MyViewHolderCategory(val binding: ItemZxysCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    // 普通项的视图持有者
    class MyViewHolderCommon(val binding: ItemZxysCommonBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Any type other than CATEGORY is stored as COMMON, so viewTypes holds only these two values
     * and stays as long as items.
     */
    private fun addItems(list: List<MediaListItem>) {
        for (item in list) {
            if (item.type == MediaType.VIEW_HOLDER_TYPE_CATEGORY) {
                viewTypes.add(MediaType.VIEW_HOLDER_TYPE_CATEGORY)
            } else {
                viewTypes.add(MediaType.VIEW_HOLDER_TYPE_COMMON)
            }
            items.add(item)
        }
    }

    override fun getItemCount(): Int = viewTypes.size

    override fun getItemViewType(position: Int): Int {
        return viewTypes[position].ordinal
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolderCategory) { // 分类的视图
            val item = items[position]
            holder.binding.category.text = "■ " + ToastUtil.convert(item.keyword)
            // On large screens the header text size becomes 27.5 (15 + 12.5).
            if (MainActivity.isLargeScreen()) {
                holder.binding.category.textSize = 15.0f + 12.5f
            }
        } else if (holder is MyViewHolderCommon) { // 普通项的视图
            val item = items[position]
            holder.binding.title.text = ToastUtil.convert(item.title)
            holder.binding.subtitle.text = ToastUtil.convert(item.subTitle)
            // Visibility is set in both branches because a recycled holder may still carry the
            // state of an earlier row.
            if (item.image.isEmpty()) {
                holder.binding.picture.visibility = View.GONE
            } else {
                holder.binding.picture.visibility = View.VISIBLE

                // 加载图片
                MediaDataStore.instance.getPlaybackConfig()?.pathUrl?.let { pathUrl ->
                    val imageUrl = if (item.image.startsWith("http")) item.image else ProtocolUtils.getUsableUrl(
                        lastPath = LinkUtils.encodeBase64Twice(pathUrl),
                        pageIdUrl = item.image
                    )
                    Logger.d("MediaRecyclerAdapter's imageUrl[${item.title}] = $imageUrl")
                    // Image values starting with http, which includes https, are used as they are;
                    // any other value goes through ProtocolUtils.getUsableUrl with pathUrl after
                    // LinkUtils.encodeBase64Twice. The placeholder shows until the load ends, then
                    // cross-fades.
                    Glide.with(MyApp.appContext)
                        .load(imageUrl)
                        .apply(RequestOptions().centerCrop().placeholder(R.drawable.loctuses_ss))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.binding.picture)
                } ?: Glide.with(MyApp.appContext).clear(holder.binding.picture)
            }
            // On large screens the title becomes 21.5 and the subtitle 17.5 (each base size plus
            // 6.5), and the picture takes the height and width that MainActivity returns.
            if (MainActivity.isLargeScreen()) {
                holder.binding.title.textSize = 15.0f + 6.5f
                holder.binding.subtitle.textSize = 11.0f + 6.5f
                holder.binding.picture.layoutParams = holder.binding.picture.layoutParams.apply {
                    height = MainActivity.getSmallScreenOffset()
                    width = MainActivity.getLargeScreenOffset()
                }
            }

            // A row click reports the position from toDataPosition along with the item; the
            // download button reports only the item, through onTitleClick.
            holder.itemView.setOnClickListener {
                handleItemClick(position, it)
            }

            holder.binding.download.setOnClickListener {
                handleTitleClick(position, it)
            }
        }
    }

    // 根据视图类型创建对应的视图持有者
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the CATEGORY ordinal makes a header holder; every other view type makes an entry
        // holder.
        return if (viewType == MediaType.VIEW_HOLDER_TYPE_CATEGORY.ordinal) {
            val binding = ItemZxysCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            MyViewHolderCategory(binding)
        } else {
            val binding = ItemZxysCommonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            MyViewHolderCommon(binding)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    // 列表项的点击回调
    interface OnItemClickListener {
        fun onTitleClick(item: MediaListItem)
        /**
         * position counts entries only and leaves out headers.
         */
        fun onItemClick(position: Int, mediaItem: MediaListItem)
    }

    // 设置数据并刷新列表
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<MediaListItem>?) {
        // Both lists are cleared together to keep their one-to-one order. A null or empty argument
        // leaves the adapter with zero rows, and the full refresh still runs.
        this.items.clear()
        viewTypes.clear()
        items?.let {
            if (it.isNotEmpty()) {
                addItems(it)
            }
        }
        notifyDataSetChanged()
    }

    // 适配第几个项到具体数据的第几个项（不计分类项）
    fun toDataPosition(position: Int): Int {
        // Counts the headers before position and subtracts them. Example: with types [CATEGORY,
        // COMMON, COMMON, CATEGORY, COMMON] and position 4, there are headers at 0 and 3, so the
        // result is 4 - 2 = 2.
        var categoryCount = 0
        for (i in 0 until position) {
            if (viewTypes[i] == MediaType.VIEW_HOLDER_TYPE_CATEGORY) {
                categoryCount++
            }
        }
        return position - categoryCount
    }

    private fun handleTitleClick(position: Int, buttonView: View?) {
        fragmentCallBack.onTitleClick(items[position])
    }

    private fun handleItemClick(position: Int, buttonView: View?) {
        fragmentCallBack.onItemClick(
            toDataPosition(position),
            items[position]
        )
    }

    companion object {
        private const val TAG = "MediaRecyclerAdapter"
    }
}
