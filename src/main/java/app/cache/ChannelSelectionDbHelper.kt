/*
 * Opens the app's SQLite file at schema version 1 and creates the ChannelSelection table, with one
 * integer column and three text columns named from ChannelSelection's constants.
 */
package app.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ChannelSelectionDbHelper(context: Context):
    SQLiteOpenHelper(context, "szmj.db", null, VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            val colItems = String.format(
                "(%s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR )", ChannelSelection.COLUMN_NAME_TYPE,
                ChannelSelection.COLUMN_NAME_CHANNEL, ChannelSelection.COLUMN_NAME_RESOLUTION,
                ChannelSelection.COLUMN_NAME_RATIO
            )
            // IF NOT EXISTS lets this statement run on a file that already holds the table. The
            // table has no key, so identical rows can be stored repeatedly.
            val sql = "CREATE TABLE IF NOT EXISTS ${ChannelSelection.TABLE_NAME}${colItems}"
            db.execSQL(sql)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (oldVersion == 1 && newVersion == 2 ) {
            if (db != null) {
                db.delete(ChannelSelection.TABLE_NAME, null, null)
            }
        }
    }

    companion object {
        private const val VERSION = 1
    }

}
