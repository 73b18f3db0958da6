/*
 * Pairs a time with a title and renders them as indented or space-joined text.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep

@Keep
data class TimeTable(val time: String, val title: String) {
    override fun toString(): String {
        return "    $time, $title"
    }

    fun toTimeString() = "$time $title"
}
