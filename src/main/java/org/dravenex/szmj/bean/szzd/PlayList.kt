/*
 * Holds a named playlist URL; formatTitle builds an upper-cased display title.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep

import java.util.Locale

/**
 * fileName : PlayList
 *
 */

@Keep
data class PlayList(
    var name: String,
    val url: String
) {
    companion object {
        fun formatTitle(name: String, isLive: Boolean): String {
            // Uses the default locale, so results can differ between device languages.
            var title = name.toUpperCase(Locale.getDefault())
            if (isLive) title += "[网络直播]"
            val index = title.indexOf("LIVE")
            // Keeps text from the first LIVE on, e.g. "news live 1" becomes "LIVE 1".
            if (index != -1) title = title.substring(index)
            return title
        }
    }

    override fun toString(): String {
        return "name = $name, url = $url"
    }
}
