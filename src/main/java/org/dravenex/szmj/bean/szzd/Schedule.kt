/*
 * Pairs a date with its timetable; toString prints the indented date, then one entry per line.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep

/**
 * fileName : Schedule
 *
 */

@Keep
data class Schedule(
    val date: String,
    val schedule: List<TimeTable>
) {
    override fun toString(): String {
        return "  $date\n${schedule.joinToString("\n")}\n"
    }
}
