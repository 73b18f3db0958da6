/*
 * Holds one media entry's title, keyword and lists of video, image and subtitle strings, kept by
 * @Keep and rendered as multi-line text by toString.
 */
package org.dravenex.szmj.bean.szzd

import androidx.annotation.Keep

@Keep
data class ZxMediaItem(
    var title: String,
    var keyword: String,
    val video: MutableList<String>,
    val image: MutableList<String>,
    val subtitle: MutableList<String>
) {
    /**
     * Each list is joined one entry per line under its bracketed label, so an empty list leaves
     * only the label followed by a blank line.
     */
    override fun toString(): String {
        val videoStr = video.joinToString("\n")
        val imageStr = image.joinToString("\n")
        val subtitleStr = subtitle.joinToString("\n")

        return "\n---------------\n" +
                "[title] = $title\n" +
                "[keyword] = $keyword\n" +
                "[video] = \n$videoStr\n" +
                "[image] = \n$imageStr\n" +
                "[subtitle] = \n$subtitleStr\n" +
                "}"
    }
}
