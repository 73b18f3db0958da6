/*
 * Holds one headline, a title and a link, read by Gson from the JSON keys title and url.
 */
package org.dravenex.szmj.bean

import androidx.annotation.Keep
import java.util.Date
import com.google.gson.annotations.SerializedName

@Keep
data class News (
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String,
) {

    companion object {
        // 一个十分钟的毫秒数。
        const val MAX_UPDATE_TIME_INTERVAL = 1000 * 60 * 10
        private const val TAG = "News"

        /**
         * Companion fields are shared across every News instance in the process.
         */
        private var currentBean: BeanNewsData? = null // 当前数据
        private var updatedTime: Date? = null // 上次更新时间
    }
}
