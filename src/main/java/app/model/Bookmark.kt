/*
 * A bookmark's identity is its bookmarkId alone: equals and hashCode ignore page, title, category,
 * description and date. Bookmarks left at the default id of -1 therefore all compare equal, and
 * changing bookmarkId while the bookmark sits in a hashed collection breaks lookups.
 */
package app.model

import java.util.Date

class Bookmark(
    var bookmarkId: Int = -1,
    val pageId: String = "",
    val title: String = "",
    val category: Int = 0,
    val description: String = "",
    val createdDate: Date = Date()
) {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        if (other !is Bookmark) return false

        return  bookmarkId == other.bookmarkId
    }

    override fun hashCode(): Int {
        // Only the id, as in equals, so equal bookmarks hash alike.
        return bookmarkId
    }

    override fun toString(): String {
        return "Bookmark(id=$bookmarkId, pageID=$pageId, title=$title, category=$category, description=$description, createdDate=$createdDate)"
    }
}
