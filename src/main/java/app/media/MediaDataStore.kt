/*
 * Singleton store for the current playlist state: the SzzdData it was given, three PlayItem lists
 * (top, middle, bottom), the MediaListItem extras and the MediaMetadataCompat list passed to
 * playback. setSzzdData refills the four lists. buildPlayList then resolves the top, middle and
 * bottom URLs against a base path and records a full-to-original URL map. getPathForMedia reads
 * that map back through a media ID's URI. clearAll leaves pathMap, dataValid, loadState,
 * playlistTitle and playbackConfig as they were.
 */
package app.media

import android.support.v4.media.MediaMetadataCompat
import app.common.ProtocolUtils
import app.model.MediaListItem
import app.model.PlayItem
import app.net.PathResult
import app.state.LoadState
import app.util.UriParser
import org.dravenex.szmj.bean.szzd.SzzdData

object MediaDataStore {

    val instance get() = this

    var szzdData: SzzdData? = null
        private set

    /**
     * Snapshot taken in setSzzdData; isDataValid returns this, while needsRefresh calls
     * data.isDataValid() afresh.
     */
    @Volatile
    private var dataValid = false


    var dataHash ="9682e4ff7d490bf8c8a4ec46b6cff5a205671a49"

    var loadState: LoadState = LoadState.LOADING

    var playlistTitle: String = ""


    // 播放列表数据
    val mediaItems: MutableList<MediaMetadataCompat> = mutableListOf()

    // 完整地址到原始地址的映射
    private val pathMap: MutableMap<String, String> = mutableMapOf()

    // 标题前缀
    private var prefix: String = ""

    // 各类型媒体列表

    private val middleItems: MutableList<PlayItem> = mutableListOf()

    private val topItems: MutableList<PlayItem> = mutableListOf()

    private val bottomItems: MutableList<PlayItem> = mutableListOf()

    val extraItems: MutableList<MediaListItem> = mutableListOf()


    // 替换方法
    private fun replaceTopItems(list: List<PlayItem>) {
        topItems.clear()
        topItems.addAll(list)
    }

    private fun replaceMiddleItems(list: List<PlayItem>) {
        middleItems.clear()
        middleItems.addAll(list)
    }

    private fun replaceBottomItems(list: List<PlayItem>) {
        bottomItems.clear()
        bottomItems.addAll(list)
    }
    private fun replaceExtraItems(list: List<MediaListItem>) {
        extraItems.clear()
        extraItems.addAll(list)
    }

    /**
     * 设置播放列表数据
     */
    fun setMediaItems(data: List<MediaMetadataCompat>) {
        mediaItems.clear()
        mediaItems += data
    }

    /**
     * 清空所有数据
     */
    fun clearAll() {
        prefix = ""
        middleItems.clear()
        topItems.clear()
        bottomItems.clear()
        extraItems.clear()
        mediaItems.clear()
        szzdData = null // 清除完整数据
    }

    /**
     * 构建标题
     */
    fun buildTitle(mediaId: String): String {
        // Empty unless a prefix is set and bottomItems has entries; an ID with no match in
        // bottomItems yields the prefix alone.
        return if (prefix.isNotEmpty() && bottomItems.isNotEmpty()) {
            prefix + (bottomItems.firstOrNull { it.id == mediaId }?.url ?: "")
        } else {
            ""
        }
    }

    /**
     * 获取文件路径
     */
    fun getPathForMedia(mediaId: String): String? {
        // Takes the first entry whose media ID matches, parses its media URI and looks up the
        // original URL that buildPlayList registered for that string; returns null if the ID, the
        // parse or the mapping is missing.
        return mediaItems
            .firstOrNull { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == mediaId }
            ?.let { mediaItem ->
                val uri = UriParser.parse(mediaItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                uri?.let { pathMap[it.toString()] }
            }
    }


    var playbackConfig: PathResult? = null

    /**
     * The property szzdData already has a JVM getter named getSzzdData, so this function needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("getSzzdDataOf")
    fun getSzzdData() = szzdData

    @JvmName("getPlaybackConfigOf")
    fun getPlaybackConfig() = playbackConfig

    fun setSzzdData(data: SzzdData) {
        this.szzdData = data
        this.dataValid = data.isDataValid()  // 记录数据是否有效

        // 转换为各类型播放列表并替换
        val sohList = with(SzzdData) { data.buildSohItems() }
        replaceMiddleItems(sohList)
        val topList = with(SzzdData) { data.buildMhRadioItems() }
        replaceTopItems(topList)
        val xtrList = with(SzzdData) { data.buildZxAudioItems() }
        replaceBottomItems(xtrList)
        val playList = with(SzzdData) { data.buildZxVideoItems() }
        replaceExtraItems(playList)
    }

    // 是否已有数据
    fun hasAnyItems(): Boolean {
        // extraItems is not counted, so a store holding only extras reports false.
        return bottomItems.isNotEmpty() || middleItems.isNotEmpty() || topItems.isNotEmpty()
    }

    // 是否需要刷新
    fun needsRefresh(): Boolean {
        val data = szzdData ?: return true  // 没数据 → 需要刷新
        return !data.isDataValid()           // 数据无效 → 需要刷新
    }

    // 获取数据是否有效
    fun isDataValid(): Boolean = dataValid

    /**
     * False when szzdData is null, when xtr is null or when xtr is empty.
     */
    fun hasXtr(): Boolean = szzdData?.xtr?.isNotEmpty() == true

    fun hasExtraItems(): Boolean = extraItems.isNotEmpty()



    /**
     * 构建播放列表并注册路径映射
     */
    fun buildPlayList(path:String): List<PlayItem> {
        // Rebuilt from scratch, so full URLs from an earlier path stop resolving; if two items
        // resolve to the same full URL, the later item's original wins.
        pathMap.clear()

        val mediaItems = mutableListOf<PlayItem>()

        // 处理置顶音频
        topItems.forEach { item ->
            val fullUrl = ProtocolUtils.resolveUrl(path = path, url = item.url)
            pathMap[fullUrl] = item.url // 记录 映射
            // copy leaves the stored item untouched; only the returned list holds resolved URLs.
            mediaItems += item.copy(url = fullUrl)
        }

        // 处理中间列表音频
        middleItems.forEach { item ->
            val fullUrl = ProtocolUtils.resolveUrl(path = path, url = item.url)
            pathMap[fullUrl] = item.url // 记录 映射
            mediaItems += item.copy(url = fullUrl)
        }

        // 处理底部列表音频（含图片）
        bottomItems.forEach { item ->
            val fullUrl = ProtocolUtils.resolveUrl(path = path, url = item.url)
            pathMap[fullUrl] = item.url // 记录 映射
            // Only bottom items also get their image resolved against the path.
            val fullImage = ProtocolUtils.resolveUrl(path = path, url = item.image)
            mediaItems += item.copy(url = fullUrl, image = fullImage)
        }

        // Order is all top items, then middle, then bottom, as the three loops run.
        return mediaItems
    }


}
