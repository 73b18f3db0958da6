/*
 * Holds one news response grouped by source, each with a title, link, news list and text, and maps
 * list positions 0 to 5 to a category label and that source's news.
 */
package org.dravenex.szmj.bean

import androidx.annotation.Keep

@Keep
data class BeanNewsData (
    val epochtimes: CommonBean? = null,
    val ntdtv: CommonBean? = null,
    val aboluowang: CommonBean? = null,
    val secretchina: CommonBean? = null,
    val wujie_top: CommonBean? = null,
    val wujie_minghui: CommonBean? = null,
    val dongtaiwang: CommonBean? = null,
) {

    @Keep
    data class CommonBean (
        val site_title: String? = null,
        val site_url: String? = null,
        val list: List<News>? = null,
        val text: String? = null,
    )

    /**
     * Any position outside 0 to 5 falls back to the label for position 0.
     */
    fun getCategory(position: Int): String = when (position) {
        0 -> "大陆新闻"
        1 -> "明慧要闻"
        2 -> "视频新闻"
        3 -> "今日看点"
        4 -> "推荐新闻"
        5 -> "一月新闻排行"
        else -> "大陆新闻"
    }

    /**
     * Returns an empty list instead of null when the source or its list is missing.
     */
    fun getNews(position: Int) : List<News> = when (position) {
        0 -> epochtimes?.list
        1 -> wujie_minghui?.list
        2 -> ntdtv?.list
        3 -> secretchina?.list
        4 -> aboluowang?.list
        5 -> wujie_top?.list
        else -> epochtimes?.list
    } ?: listOf()
}
