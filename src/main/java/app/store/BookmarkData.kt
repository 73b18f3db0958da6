package app.store

import app.model.Bookmark

/**
 * Routes a bookmark to the bookmark table in insert.
 */
data class BookmarkData(
    val bookmark: Bookmark
) : TableData()
