/*
 * Turns a music source's songs into a two-level browse tree, built once in init as a map from
 * media ID to child items. The root ID "/" lists one entry per distinct non-blank genre, and each
 * genre name maps to its songs. getChildren only reads that map.
 */
package media.source

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import org.dravenex.szmj.MyApp

/**
 *
 * 将 canonical sets of metadata 转换为 browsable tree
 */
class MediaTree(
    private val context: Context,
    musicSource: MusicSource
) {

    private val mediaIdToChildren = mutableMapOf<String, MutableList<MediaMetadataCompat>>()

    /**
     * 音乐等数据是否准备好
     */
    val ready: Boolean = true


    init {

        // The map is still empty here, so the root list always starts new and is stored after the
        // loop.
        val rootList = mediaIdToChildren["/"] ?: mutableListOf()

        // 创建各个分类数据
        //-----------------------------------------------------------------
        val genreMap = musicSource.groupBy { it.getString(MediaMetadataCompat.METADATA_KEY_GENRE) }
            .filter { !it.key.isNullOrBlank() }
        // For songs tagged Rock, Rock and Jazz, the root gets two entries whose ID and title are
        // the genre names, and "Rock" maps to its two songs.
        genreMap
            .keys
            .map {
                it?.run {
                    MediaMetadataCompat.Builder()
                        .apply {
                            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, it)
                            putString(MediaMetadataCompat.METADATA_KEY_TITLE, it)
                            putString(
                                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                "android.resource://" + context.packageName + "/drawable/ic_album_black_24dp"
                            )
                            putLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS", 1L)
                        }
                        .build().also {
                            rootList += it
                        }
                    // Children are a mutable copy of that genre's grouped songs, in source order.
                    mediaIdToChildren[this] = (genreMap[this] ?: emptyList()).toMutableList()
                }
            }
        //-----------------------------------------------------------------
        // 更新分类树信息
        mediaIdToChildren["/"] = rootList
    }


    /**
     * 获取树状数据中指定的数据
     */
    fun getChildren( mediaId: String ):  List <MediaMetadataCompat>? {

        // Returns null for any ID that is neither "/" nor a genre, song IDs included.
        return mediaIdToChildren[mediaId]
    }

}
