/*
 * Holds one audio entry's name, URL and duration; duration defaults to -1 and may be null.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep

/**
 * fileName : AudioItem
 *
 */

@Keep
data class AudioItem(
    val name: String,
    val url: String,
    val duration: Long? = -1L
) {
    override fun toString(): String {
        return "name = $name, url = $url, duration = $duration"
    }
}
