/*
 * Keeps bookmarks and audio and video playback records in one SQLite database whose three tables
 * are created on first open. Writes enter through insert, which picks the table from the TableData
 * subtype and refuses duplicates via hasRow. Updates and deletes address rows by the _id primary
 * key, while findPlaybackByUrl and hasRow match on url or page_id. tableName turns a TableType
 * into a table name; the playback methods instead choose between the two playback tables with an
 * isAudio flag that defaults to audio.
 */
package app.store

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.common.Logger
import app.model.Bookmark
import app.model.Playback
import java.util.Date

/**
 * SQLiteOpenHelper opens the database on the first readableDatabase or writableDatabase access,
 * which is also when onCreate runs for a new file.
 */
class DatabaseHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Tag for the tagged Logger calls in deleteByIds and updatePlayback.
     */
    private val tag = "DbHandler"

    /**
     * Selects the table for tableName, hasRow, deleteByIds and deleteById.
     */
    enum class TableType {
        BOOKMARK,
        PLAYBACK_AUDIO,
        PLAYBACK_VIDEO
    }

    /**
     * The _id column is AUTOINCREMENT, so ids are never reused after deletion. An explicit _id
     * given by insert overrides this.
     */
    private val createBookmarkSql =
        "CREATE TABLE IF NOT EXISTS bookmark " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "page_id TEXT," +
                "title TEXT," +
                "category INTEGER," +
                "description TEXT," +
                "date_created INTEGER" +
                ");"

    /**
     * Audio and video tables share one schema; only the table name differs, so a Playback maps
     * onto either.
     */
    private val createAudioSql =
        "CREATE TABLE IF NOT EXISTS playback_audio " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "subtitle TEXT," +
                "url TEXT," +
                "duration INTEGER," +
                "position INTEGER" +
                ");"

    private val createVideoSql =
        "CREATE TABLE IF NOT EXISTS playback_video " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "subtitle TEXT," +
                "url TEXT," +
                "duration INTEGER," +
                "position INTEGER" +
                ");"

    /**
     * The when is exhaustive over the enum, so a new TableType will not compile until it gets a
     * name here.
     */
    private fun tableName(type: TableType) =
        when (type) {
            TableType.BOOKMARK -> "bookmark"
            TableType.PLAYBACK_AUDIO -> "playback_audio"
            TableType.PLAYBACK_VIDEO -> "playback_video"
        }

    /**
     * Duplicate check for insert. Bookmarks are keyed by page_id and playbacks by url. The value
     * is bound, not concatenated.
     */
    private fun hasRow(type: TableType, content: String): Boolean {
        // Selection clause with one placeholder; content is bound to it through selectionArgs.
        val colName = when (type) {
            TableType.BOOKMARK -> "page_id = ?"
            TableType.PLAYBACK_AUDIO, TableType.PLAYBACK_VIDEO -> "url = ?"
        }
        // use closes the cursor even when returning from inside the block; any row count above
        // zero counts as a duplicate.
        readableDatabase.query(tableName(type), null, colName, arrayOf(content), null, null, null)
            .use { cursor ->
                return cursor.count > 0
            }
    }

    /**
     * Runs when the database file is new; IF NOT EXISTS keeps each statement harmless if its table
     * already exists.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(createBookmarkSql)
        db?.execSQL(createAudioSql)
        db?.execSQL(createVideoSql)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Rows come newest id first; an empty table yields an empty list rather than null.
     */
    fun getAllBookmarks(): List<Bookmark> {
        var bookmarks: MutableList<Bookmark>

        val cursor = readableDatabase.query(
            "bookmark", null, null, null, null, null, "_id desc"
        )

        if (cursor.moveToFirst()) {
            bookmarks = mutableListOf()

            do {
                val id = cursor.getInt(cursor.getColumnIndex("_id"))
                val pageId = cursor.getString(cursor.getColumnIndex("page_id"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val category = cursor.getInt(cursor.getColumnIndex("category"))
                val description = cursor.getString(cursor.getColumnIndex("description"))
                // Stored as epoch milliseconds, written from Date.time in insert.
                val createdDate = cursor.getLong(cursor.getColumnIndex("date_created"))

                val bookmark = Bookmark(
                    id, pageId, title, category, description, Date(createdDate)
                )
                bookmarks.add(bookmark)
            } while (cursor.moveToNext())

        } else {
            bookmarks = mutableListOf()
        }
        cursor.close()
        return bookmarks
    }

    /**
     * Returns the first matching row or null. The url column has no unique constraint; duplicates
     * are only kept out by insert.
     */
    fun findPlaybackByUrl(url: String, isAudio:Boolean = true): Playback? {
        // Same table choice as updatePosition and updatePlayback: true means playback_audio.
        val tbName = if (isAudio) "playback_audio" else "playback_video"
        val cursor = readableDatabase.query(tbName, null, "url=?", arrayOf(url), null, null, null)
        // Only the first row is read even when several match.
        val playback = if (cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex("_id"))
            val title = cursor.getString(cursor.getColumnIndex("title"))
            val subtitle= cursor.getString(cursor.getColumnIndex("subtitle"))
            val urlString= cursor.getString(cursor.getColumnIndex("url"))
            val duration= cursor.getLong(cursor.getColumnIndex("duration"))
            val position= cursor.getLong(cursor.getColumnIndex("position"))

            Playback(id, title, subtitle, urlString, duration, position)
        }
        else null
        cursor.close()
        return playback
    }

    /**
     * The ids are joined into the SQL text, e.g. "(1, 2, 3)". Any exception is logged and
     * reported as false.
     */
    fun deleteByIds(tableType: TableType, ids: IntArray): Boolean {
        // Example: BOOKMARK and [4, 7] build "delete from bookmark where _id in (4, 7)". execSQL
        // reports no row count, so true means the statement ran, not that any row was deleted.
        var isSuccess = false
        val idSequence = ids.joinToString(prefix = "(", postfix = ")")
        val sqlStr =
            String.format("delete from %s where %s in %s", tableName(tableType), "_id", idSequence)

        Logger.debugWithTag(tag, "deleteSQL -> $sqlStr")
        try {
            this.writableDatabase.execSQL(sqlStr)
            isSuccess = true
        } catch (e: Exception) {
            Logger.errorThrowable(tag, e)
        }
        return isSuccess
    }

    /**
     * Returns the number of rows removed, 0 when no row has that id; the id is bound as a string
     * argument.
     */
    fun deleteById(tableType: TableType, id: Int): Int =
        writableDatabase.delete(tableName(tableType), "_id = ?", arrayOf(id.toString()))

    fun updatePosition(recordId:Int, position: Long, isAudio:Boolean=true): Boolean{
        // Non-positive ids are refused before any database access; insert likewise treats them as
        // unassigned.
        if (recordId<= 0) {
            return false
        }
        val cv = ContentValues().also {
            it.put("position", position)
        }
        val tbName = if (isAudio) "playback_audio" else "playback_video"
        // Only the position column changes; num counts updated rows, so false also means no row
        // had that id.
        val num = writableDatabase.update(tbName, cv, "_id=?", arrayOf(recordId.toString()))

        return num > 0
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails, or -2
     * when hasRow finds a matching page_id or url, before anything is written.
     */
    fun insert(tableData: TableData): Long {
        return when (tableData) {
            is BookmarkData -> {
                if (hasRow(TableType.BOOKMARK, tableData.bookmark.pageId)) return -2
                val cv = ContentValues().also {
                    // An id of 0 or less leaves _id unset so SQLite assigns the next AUTOINCREMENT
                    // value; a positive id is written as given.
                    if (tableData.bookmark.bookmarkId > 0) it.put("_id", tableData.bookmark.bookmarkId)
                    it.put("page_id", tableData.bookmark.pageId)
                    it.put("title", tableData.bookmark.title)
                    it.put("category", tableData.bookmark.category)
                    it.put("description", tableData.bookmark.description)
                    // Stored as epoch milliseconds, which getAllBookmarks turns back into a Date.
                    it.put("date_created", tableData.bookmark.createdDate.time)
                }
                writableDatabase.insert("bookmark", null, cv)
            }
            is PlaybackAudioData -> {
                if (hasRow(TableType.PLAYBACK_AUDIO, tableData.playback.url)) return -2
                val cv = ContentValues().also {
                    if (tableData.playback.id > 0) it.put("_id", tableData.playback.id)
                    it.put("title", tableData.playback.title)
                    it.put("subtitle", tableData.playback.subtitle)
                    it.put("url", tableData.playback.url)
                    it.put("duration", tableData.playback.duration)
                    it.put("position", tableData.playback.position)
                }
                writableDatabase.insert("playback_audio", null, cv)
            }
            is PlaybackVideoData -> {
                if (hasRow(TableType.PLAYBACK_VIDEO, tableData.playback.url)) return -2
                val cv = ContentValues().also {
                    if (tableData.playback.id > 0) it.put("_id", tableData.playback.id)
                    it.put("title", tableData.playback.title)
                    it.put("subtitle", tableData.playback.subtitle)
                    it.put("url", tableData.playback.url)
                    it.put("duration", tableData.playback.duration)
                    it.put("position", tableData.playback.position)
                }
                writableDatabase.insert("playback_video", null, cv)
            }
        }
    }

    /**
     * Rewrites every column of the row with this _id. Unlike insert, no hasRow check runs, so a
     * changed url is not compared with other rows.
     */
    fun updatePlayback(playback: Playback, isAudio:Boolean=true): Boolean{
        if (playback.id<= 0) {
            return false
        }
        Logger.debug("updatePlayback: playback = $playback")

        val cv = ContentValues().also {
            it.put("_id", playback.id)
            it.put("title", playback.title)
            it.put("subtitle", playback.subtitle)
            it.put("url", playback.url)
            it.put("duration", playback.duration)
            it.put("position", playback.position)
        }
        val tbName = if (isAudio) "playback_audio" else "playback_video"
        val num = writableDatabase.update(tbName, cv, "_id=?", arrayOf(playback.id.toString()))
        Logger.debugWithTag(tag, "Update Result num => $num")

        return num > 0
    }

    /**
     * DATABASE_VERSION goes to SQLiteOpenHelper, which calls onUpgrade when an existing file has a
     * lower version.
     */
    companion object {
        // Database Version
        private const val DATABASE_VERSION = 1

        // Database Name
        private const val DATABASE_NAME = "utilities.db"
    }
}
