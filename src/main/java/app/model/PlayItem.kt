/*
 * An audio track whose fields are all mutable and default to empty text or zero.
 */
package app.model

import org.dravenex.szmj.MyApp

/**
 * One track of the audio lists. Its id is its URL.
 */
data class PlayItem(
    var title: String = "",
    var album: String = "",
    var artist: String = "",
    var subtitle: String = "",
    var keyword: String = "",
    var url: String = "",
    var image: String = "",
    var remark: String = "",
    var category: String = "",
    var duration: Long = 0,
    var position: Long = 0
) {
    /**
     * Computed on each read, so changing url changes id as well.
     */
    val id: String
        get() = url

    /**
     * In create, a null duration gives -1 and 30000 stays 30000. The image points at the drawable
     * named iconName inside this app's own package.
     */
    companion object {
        /**
         * A track of a radio list, with the list's icon from the app's drawables; no duration
         * gives -1.
         */
        fun create(category: String, name: String, url: String, iconName: String, duration: Long?): PlayItem =
            PlayItem(
                title = name,
                category = category,
                url = url,
                image = "android.resource://${MyApp.appContext.packageName}/drawable/$iconName",
                duration = duration ?: -1
            )
    }
}
