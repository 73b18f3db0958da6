/*
 * Holds one parsed data set made of app info, two lists of audio entries, channels with playlists,
 * and two lists of media items, and turns those sections into player and list rows. The
 * companion's extension functions take a nullable receiver and treat any missing section as empty.
 * applyDefaults rewrites names, titles and keywords in place, and buildZxAudioItems and
 * buildZxVideoItems read those same fields, so their output depends on whether applyDefaults ran
 * first. resolveTitle is separate and splits a title out of text when the title is blank.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep
import app.common.ImageUtil
import app.common.LinkUtils
import app.common.ProtocolUtils
import app.model.MediaListItem
import app.model.PlayItem
import app.media.MediaType
import app.util.getOrLast

@Keep
data class SzzdData(
        val newapp: NewApp? = null,
        val newapptv: NewApp? = null,
        val soh: List<AudioItem>? = null,
        val mhradio: List<AudioItem>? = null,
        val xtr: List<Xtr>? = null,
        val zxaudio: List<ZxMediaItem>? = null,
        val zxvideo: List<ZxMediaItem>? = null
    ) {
        /**
         * True only when soh, xtr, zxaudio and zxvideo each hold at least one element; newapp,
         * newapptv and mhradio are not checked.
         */
        fun isDataValid(): Boolean {
            return !soh.isNullOrEmpty() && !xtr.isNullOrEmpty()
                    && !zxaudio.isNullOrEmpty() && !zxvideo.isNullOrEmpty()
        }

        /**
         * 标题为空时，从内容中拆分出标题和内容
         */
        fun resolveTitle(pair: Pair<String, String>): Pair<String, String> {
            var head = pair.first
            var tail = pair.second.trim()
            // A non-empty first value returns the original pair as given, so its second value is
            // not trimmed.
            if (head.length > 0) {
                return pair
            }
            // Finds the first of the three listed characters in the trimmed text.
            val idx = tail.indexOfAny(charArrayOf('\u3011', '\uFF09', ')'))
            // A match at index 0 or at the last index would leave an empty head or tail, so both
            // cases fall through to the space split; e.g. "X)abc" gives idx 1, head "X)", tail
            // "abc".
            if (idx > 0 && idx != tail.count() - 1) {
                head = tail.substring(0, idx + 1).trim()
                tail = tail.substring(idx + 1).trim()
                return head.to(tail)
            } else {
                val space = tail.indexOf(' ')
                // s is the character right after the first space, and it is only read when at
                // least two characters follow that space; e.g. "ab c" has space 2 and count 4, so
                // s is "".
                val s = if (space > 0 && space + 2 < tail.count()) tail.substring(space + 1, space + 2) else ""
                // An empty s is not in listSpecial, so the split still happens; it is skipped only
                // when the character after the space is one of listSpecial.
                if (space > 0 && !listSpecial.contains(s)) {
                    head = tail.substring(0, space + 1).trim()
                    tail = tail.substring(space + 1).trim()
                    return head.to(tail)
                }
            }
            // When no split applies, the untrimmed input pair comes back.
            return pair
        }

        /**
         * Holds single-character strings so it can be compared directly with s.
         */
        private val listSpecial = listOf("\u3011", "\uFF09", ")", "\u300B")

        /**
         * List sections are joined one entry per line, zxaudio and zxvideo use the list's default
         * form, and a null section prints as "null".
         */
        override fun toString(): String {
            return "\n" +
                    "==================\n" +
                    "newApp = \n\n$newapp\n\n" +
                    "==================\n" +
                    "newAppTv = \n\n$newapptv\n\n" +
                    "==================\n" +
                    "soh = \n\n${soh?.joinToString(separator = "\n")}\n\n" +
                    "==================\n" +
                    "mhradio = \n\n${mhradio?.joinToString(separator = "\n")}\n\n" +
                    "==================\n" +
                    "xtr = \n\n${xtr?.joinToString(separator = "\n")}\n\n" +
                    "==================\n" +
                    "zxaudio = \n\n$zxaudio\n\n" +
                    "==================\n" +
                    "zxvideo = \n\n$zxvideo\n"
        }

        companion object {

            /**
             * 处理明慧电台播放列表
             */
            fun SzzdData?.buildMhRadioItems(): List<PlayItem> {
                // One PlayItem per mhradio entry, with fixed label and key strings plus the
                // entry's name, url and duration; a null receiver or section gives an empty list.
                val list = mutableListOf<PlayItem>()
                this?.mhradio?.let { l ->
                    for (v in l) {
                        list.add(PlayItem.create("明慧广播", v.name, v.url, "mh_radio_ss", v.duration))
                    }
                }
                return list
            }

            /**
             * 处理XTR播放列表
             */
            fun SzzdData?.applyDefaults() {
                // Only the playlist entry whose index equals the channel's default is formatted as
                // the default; a null default marks none, and every name is replaced by
                // formatTitle's result.
                this?.xtr?.let { l ->
                    for (c in l) {
                        c.playlist?.let { list ->
                            list.forEachIndexed { i, item ->
                                val isDefault = c.default != null && i == c.default
                                item.name = PlayList.formatTitle(item.name, isDefault)
                            }
                        }
                    }
                }
                // cleanTitle changes the shared item objects, so later builders see the cleaned
                // titles and keywords.
                this?.zxaudio?.let { l ->
                    for (item in l) {
                        item.cleanTitle()
                    }
                }
                this?.zxvideo?.let { l ->
                    for (item in l) {
                        item.cleanTitle()
                    }
                }
            }

            /**
             * 判断子链接视频是否是支持在当前设备内播放
             *
             * @param isAudio 是否是从mp3列表中获取
             * @param url     链接地址
             */
            private fun isPlayableSource(isAudio: Boolean, url: String): Boolean {
                // A URL with no extension is never playable.
                val e = ImageUtil.getFileExtension(url)
                if (e.isEmpty()) {
                    return false
                }
                val isExt = if (isAudio) {
                    LinkUtils.getAudioStreamExtensions().contains(e)
                } else {
                    LinkUtils.getVideoStreamExtensions().contains(e)
                }
                // A URL containing "/" needs only a matching extension, while a value without "/"
                // must also pass ProtocolUtils.isValidPageId.
                return if (url.contains("/")) {
                    isExt
                } else {
                    isExt && ProtocolUtils.isValidPageId(url)
                }
            }

            /**
             * 处理希望之声播放列表
             */
            fun SzzdData?.buildSohItems(): List<PlayItem> {
                val list = mutableListOf<PlayItem>()
                this?.soh?.let { l ->
                    for (v in l) {
                        list.add(PlayItem.create("希望之声", v.name, v.url, "sound_of_hope2_ss", v.duration))
                    }
                }
                return list
            }

            /**
             * 处理中心音频播放列表
             */
            fun SzzdData?.buildZxAudioItems(): List<PlayItem> {
                val list = mutableListOf<PlayItem>()
                this?.zxaudio?.let { l ->
                    val items = mutableListOf<ZxMediaItem>()
                    // Items whose video list is null or empty are dropped before any row is built.
                    for (item in l) {
                        if (!item.video.isNullOrEmpty()) {
                            items.add(item)
                        }
                    }
                    for (item in items) {
                        var album = item.title.trim()
                        val keyword = item.keyword.trim()
                        // Each playable URL becomes its own row, and the subtitle and image are
                        // taken with getOrLast at that URL's index.
                        item.video.forEachIndexed { i, url ->
                            if (isPlayableSource(true, url)) {
                                val subtitle = item.subtitle.getOrLast(i)
                                // With album "A", keyword "K" and subtitle "K 1", removing "K"
                                // leaves " 1", so the title is "A  1"; when either value is empty,
                                // the title is just the trimmed album.
                                val title = if (subtitle.isNotEmpty() && keyword.isNotEmpty()) {
                                    album + " " + subtitle.replace(keyword, "")
                                } else {
                                    album
                                }
                                list.add(
                                    PlayItem().apply {
                                        this.title = title
                                        // album receives the untrimmed item title, not the trimmed
                                        // local album.
                                        this.album = item.title
                                        this.artist = ""
                                        this.subtitle = subtitle
                                        this.keyword = keyword
                                        this.url = url
                                        this.image = item.image.getOrLast(i)
                                        // Duration and position are always set to 1L here rather
                                        // than read from the data.
                                        this.duration = 1L
                                        this.position = 1L
                                        this.remark = ""
                                    }
                                )
                            }
                        }
                    }
                }
                return list
            }

            /**
             * 处理中心视频播放列表
             */
            fun SzzdData?.buildZxVideoItems(): List<MediaListItem> {
                val list = mutableListOf<MediaListItem>()
                this?.zxvideo?.let { l ->
                    val items = mutableListOf<ZxMediaItem>()
                    for (item in l) {
                        if (!item.video.isNullOrEmpty()) {
                            items.add(item)
                        }
                    }
                    // Groups the items by raw keyword; mutableMapOf keeps insertion order, so
                    // groups appear in the order their keyword first occurs.
                    val tables = mutableMapOf<String, MutableList<ZxMediaItem>>()
                    for (item in items) {
                        // This local list is the group's list and shadows the result list within
                        // the loop.
                        val list = tables.getOrPut(item.keyword) { mutableListOf() }
                        list.add(item)
                    }
                    for ((key, value) in tables) {
                        // Items with an empty keyword produce no rows at all.
                        if (key.isEmpty()) {
                            continue
                        }
                        // h counts the playable URLs in the group, so a group adds its category
                        // header only before its first playable URL and adds nothing if none play.
                        var h = 0
                        for (item in value) {
                            item.video.forEachIndexed { i, url ->
                                if (isPlayableSource(false, url)) {
                                    if (h == 0) {
                                        MediaListItem(MediaType.VIEW_HOLDER_TYPE_CATEGORY, key)
                                            .let {
                                                list.add(it)
                                            }
                                    }
                                    MediaListItem(MediaType.VIEW_HOLDER_TYPE_COMMON, key, item.title, item.subtitle.getOrLast(i), url, item.image.getOrLast(i)).let {
                                        list.add(it)
                                    }
                                    h++
                                }
                            }
                        }
                    }
                }
                return list
            }

            /**
             * Strips the listed entity from title, and only when keyword equals the cleaned title,
             * cuts keyword before its first listed character, removes two bracket characters and
             * collapses runs of dash or space characters into one; an index of 0 leaves an empty
             * keyword, and such items are then skipped by buildZxVideoItems.
             */
            private fun ZxMediaItem.cleanTitle() {
                this.title = title.replace("&#119816;", "")
                if (keyword.length > 0 && title.length > 0 && keyword == title) {
                    keyword.indexOfAny(listOf("\uFF08", "(", "\u300B")).let { idx ->
                        if (idx != -1) {
                            keyword = keyword.substring(0, idx).replace(Regex("[《【]"), "").replace(Regex("[─— ]+"), "─")
                        }
                    }
                    title = title.replace(Regex("[─— ]+"), "─")
                }
            }
        }
    }
