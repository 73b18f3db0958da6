/*
 * Describes an available app update; isValid checks its name, version format and page ID.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep

/**
 * fileName : NewApp
 *
 */

@Keep
data class NewApp(
    val appname: String,
    val sha512: String? = "",
    val size: String? = "",
    val updateinfo: String,
    val version: String,
    val pageID: String? = ""
) {
    /**
     * Needs a non-empty name and a version like 1.2.1234567890; pageID must be null or 4–8 word
     * characters, so the empty default fails.
     */
    fun isValid(): Boolean {
        return appname.isNotEmpty() &&
                version.matches(Regex("\\d{1,2}\\.\\d{1,2}\\.\\d{10}")) &&
                (pageID?.matches(Regex("\\w{4,8}")) ?: true)
    }

    override fun toString(): String {
        return "appname = $appname\n" +
                "sha512 = $sha512\n" +
                "size = $size\n" +
                "updateinfo = $updateinfo\n" +
                "version = $version\n" +
                "pageId = $pageID"
    }
}
