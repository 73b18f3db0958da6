/*
 * Runs the app's shared database handler under Robolectric and checks its insert, delete and
 * position rules against the bookmark and playback tables.
 */
package app.store

import app.model.Bookmark
import app.model.Playback
import org.dravenex.szmj.MyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHandlerTest {
    private val db = MyApp.dbHandler

    @Test
    fun aSecondRowWithTheSameKeyAnswersMinusTwo() {
        assertTrue(db.insert(BookmarkData(Bookmark(pageId = "a1", title = "一"))) > 0)
        // A second bookmark with the same pageId, or a second audio playback with the same url, is
        // refused with -2 instead of a row id.
        assertEquals(-2L, db.insert(BookmarkData(Bookmark(pageId = "a1", title = "又一"))))
        assertTrue(db.insert(PlaybackAudioData(Playback(url = "http://x/a.mp3"))) > 0)
        assertEquals(-2L, db.insert(PlaybackAudioData(Playback(url = "http://x/a.mp3"))))
    }

    @Test
    fun deleteByIdsRemovesJustThoseRowsAndAnEmptySetDeletesNothing() {
        // insert returns the new row id, and deleteByIds later takes it as the key of each row.
        val ids = listOf("a", "b", "c").map { db.insert(BookmarkData(Bookmark(pageId = it))).toInt() }

        assertTrue(db.deleteByIds(DatabaseHandler.TableType.BOOKMARK, intArrayOf(ids[0], ids[2])))
        assertEquals(listOf("b"), db.getAllBookmarks().map { it.pageId })
        // An empty id array leaves the table untouched; the return value is not checked here.
        db.deleteByIds(DatabaseHandler.TableType.BOOKMARK, IntArray(0))
        assertEquals(1, db.getAllBookmarks().size)
    }

    @Test
    fun aPlaybackPositionIsSavedAndFoundByUrl() {
        val id = db.insert(PlaybackVideoData(Playback(title = "视频", url = "http://x/v.mp4"))).toInt()

        assertTrue(db.updatePosition(id, 4200L, isAudio = false))
        assertEquals(4200L, db.findPlaybackByUrl("http://x/v.mp4", isAudio = false)!!.position)
        // Playbacks are looked up per kind, so the video row is not found when audio is asked for.
        assertEquals(null, db.findPlaybackByUrl("http://x/v.mp4", isAudio = true))
    }
}
