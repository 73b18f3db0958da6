/*
 * Models a path list for a JSON parser. Every field defaults to null, so any part missing from the
 * input stays null, and @Keep stops a code shrinker from renaming these classes.
 */
package org.dravenex.szmj.bean.main

import androidx.annotation.Keep

/**
 * A downloaded path list: its version time (Unix seconds) and six lists of path URLs.
 */
@Keep
data class PathData(
    val version: Version? = null,
    val domain: PathList? = null,
    val longacting: PathList? = null,
    val fo04url: PathList? = null,
    val ogColl: PathList? = null,
    val shorturl: PathList? = null,
    val ogateurl: PathList? = null
) {
    @Keep
    data class Version(val time: String? = null)

    @Keep
    data class PathList(val value: List<String>? = null)
}
