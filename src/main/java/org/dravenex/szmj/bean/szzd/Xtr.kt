/*
 * Describes one channel with its name, an optional default playlist index, a playlist and
 * schedules; applyDefaults in SzzdData marks the entry at that index, and toString prints each
 * section.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep

@Keep
data class Xtr(
    val channel: String?,
    val default: Int?,
    val playlist: List<PlayList>?,
    val schedules: List<Schedule>?
) {
    override fun toString(): String {
        return "\n" +
                "---------------\n" +
                "[channel] = $channel\n" +
                "[default]  = $default\n" +
                "[playlist] = \n${playlist?.joinToString(separator = "\n")}\n" +
                "[content] = \n${schedules?.joinToString(separator = "\n")}\n"
    }
}
