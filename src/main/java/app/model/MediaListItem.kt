/*
 * Value holder for one media list entry. equals compares all six fields, and hashCode folds the
 * same fields, so equal items hash alike.
 */
package app.model

import app.media.MediaType

class MediaListItem(
    val type: MediaType,
    val keyword: String = "",
    val title: String = "",
    val subTitle: String = "",
    val url: String = "",
    val image: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaListItem) return false

        return type == other.type &&
                keyword == other.keyword &&
                title == other.title &&
                subTitle == other.subTitle &&
                url == other.url &&
                image == other.image
    }

    override fun hashCode(): Int {
        // Starts from the type's hash, then for each further field multiplies by 31 and adds that
        // field's hash. Field position therefore matters: swapping the title and subTitle values
        // usually changes the result.
        var result = type.hashCode()
        result = 31 * result + keyword.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + image.hashCode()
        return result
    }

    override fun toString(): String {
        return "BeanMediaListItem: type = ${type.name}, keyword = $keyword, title = $title, subTitle = $subTitle, url = $url, image = $image"
    }
}
