/*
 * Reads and writes ChannelSelection rows through one writable database opened at construction from
 * the app context. insertSelection rejects an empty channel or resolution and reports failure as
 * null. loadSelections returns every row of one type, newest first. ensureChannelSelection and
 * getChannelSelections simply forward to these two.
 */
package app.cache

import android.database.sqlite.SQLiteDatabase

import org.dravenex.szmj.MyApp

class ChannelSelectionDao {

    private val database: SQLiteDatabase

    init {
        database = ChannelSelectionDbHelper(MyApp.appContext).writableDatabase
    }

    /**
     * Ratio may be empty, since only channel and resolution are checked. SQLiteDatabase.insert
     * returns -1 on error, which maps to null, so the caller gets the selection back only when a
     * row was written.
     */
    fun insertSelection(type: Int, channel: String, resolution: String, ratio: String): ChannelSelection? {
        if (channel.isEmpty() || resolution.isEmpty()) {
            return null
        }
        val selection = ChannelSelection(type, channel, resolution, ratio)
        val rowId = database.insert(ChannelSelection.TABLE_NAME, null, selection.toContentValues())
        return if (rowId != -1L) selection else null
    }

    fun loadSelections(type: Int): List<ChannelSelection> {
        database.rawQuery(
            "SELECT * FROM ${ChannelSelection.TABLE_NAME} WHERE ${ChannelSelection.COLUMN_NAME_TYPE}=${type}",
            null
        ).use { cursor ->
            val selections = mutableListOf<ChannelSelection>()
            // Newest rows first
            if (cursor.moveToLast()) {
                // Walking from the last row to the first reverses insertion order. Column indexes
                // are looked up by name on every row.
                do {
                    val typeColIndex = cursor.getColumnIndex(ChannelSelection.COLUMN_NAME_TYPE)
                    val type = cursor.getInt(typeColIndex)
                    val channelColIndex = cursor.getColumnIndex(ChannelSelection.COLUMN_NAME_CHANNEL)
                    val channel = cursor.getString(channelColIndex)
                    val resolutionColIndex = cursor.getColumnIndex(ChannelSelection.COLUMN_NAME_RESOLUTION)
                    val channelResolution = cursor.getString(resolutionColIndex)
                    val ratioColIndex = cursor.getColumnIndex(ChannelSelection.COLUMN_NAME_RATIO)
                    val channelRatio = cursor.getString(ratioColIndex)
                    val selection = ChannelSelection(type, channel, channelResolution, channelRatio)
                    selections.add(selection)
                } while (cursor.moveToPrevious())
            }
            return selections
        }
    }

    fun ensureChannelSelection(type: Int, channel: String, resolution: String, ratio: String) =
        insertSelection(type, channel, resolution, ratio)

    fun getChannelSelections(type: Int) = loadSelections(type)

    companion object {
    }

}
