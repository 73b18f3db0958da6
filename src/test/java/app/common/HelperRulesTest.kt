/*
 * Plain JUnit checks, with no Android runtime, of small helpers in the common, file and util
 * packages. Each test pins one edge rule, such as what a helper returns on bad or short input
 * instead of throwing. Any file a test writes goes into a fresh temporary directory.
 */
package app.common

import app.file.FileUtils
import app.model.Bookmark
import app.util.StringLists
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.Calendar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kamranzafar.jtar.TarEntry
import org.kamranzafar.jtar.TarOutputStream

class HelperRulesTest {

    @Test
    fun passwordCipherRoundTripsAndRejectsShortInput() {
        val key = "-16777216"
        val secret = PasswordCipher.encrypt(key, "http://127.0.0.1:8086/p2")

        assertEquals("http://127.0.0.1:8086/p2", PasswordCipher.decrypt(key, secret))
        // Input too short to be a cipher text decrypts to an empty string rather than throwing.
        assertEquals("", PasswordCipher.decrypt(key, "abc"))
    }

    @Test
    fun dateUtilsCarriesMonthEndsAndFailsSoftOnBadText() {
        val jan30 = Calendar.getInstance().apply { set(2026, Calendar.JANUARY, 30) }.time
        // Adding 3 days to January 30 carries over the month end: 31, then February 1 and 2, so
        // the month is February and the day is 2.
        val moved = Calendar.getInstance().apply { time = DateUtils.addDays(jan30, 3) }

        assertEquals(Calendar.FEBRUARY, moved.get(Calendar.MONTH))
        assertEquals(2, moved.get(Calendar.DAY_OF_MONTH))
        // A time alone does not match the date pattern, so parse answers null, and parseToMillis
        // answers 0 for unreadable text rather than throwing.
        assertNull(DateUtils.parse("12:30", DateUtils.getDateFormat()))
        assertEquals(0L, DateUtils.parseToMillis("not a date", DateUtils.getDateTimeFormat()))
    }

    @Test
    fun mimeTypesAreKeyedByTheBareExtension() {
        assertEquals("application/vnd.android.package-archive", MimeTypes.getMimeType("apk"))
        // The table is keyed by the extension only, so a whole file name finds nothing and gives
        // "".
        assertEquals("", MimeTypes.getMimeType("app.apk"))
    }

    @Test
    fun appendingOutputKeepsWhatTheFileHeld() {
        val file = File(Files.createTempDirectory("files").toFile(), "part.bin")
        // false starts the file over and true appends; writeBytesToFile with true appends again,
        // so the three writes give abcdefg.
        FileUtils.openDataOutput(file.path, false)!!.use { it.write("abc".toByteArray()) }
        FileUtils.openDataOutput(file.path, true)!!.use { it.write("def".toByteArray()) }
        FileUtils.writeBytesToFile(file, "g".toByteArray(), true)

        assertEquals("abcdefg", file.readText())
    }

    @Test
    fun getOrLastFallsBackToTheLastItemThenEmpty() {
        // Index 5 is past the two items, so the last one comes back; an empty list gives "".
        assertEquals("b", StringLists.getOrLast(listOf("a", "b"), 5))
        assertEquals("", StringLists.getOrLast(emptyList<String>(), 0))
    }

    @Test
    fun bytesReadAtAnOffsetLandAfterIt() {
        val file = File(Files.createTempDirectory("files").toFile(), "part.bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }

        // Offset 2 and length 3 yield a 5-byte array whose first two bytes stay zero, with the
        // file's data starting at index 2.
        assertArrayEquals(byteArrayOf(0, 0, 1, 2, 3), FileUtils.readBytesFromPath(file.path, 2, 3))
    }

    @Test
    fun aLinksFileNameNeedsAnExtensionInItsLastSegment() {
        // Without an extension in the last path segment the result is empty; a.apk has one and is
        // returned whole.
        assertEquals("", ImageUtil.getFileNameOrEmpty("http://cdn.example.com/download/file"))
        assertEquals("a.apk", ImageUtil.getFileNameOrEmpty("http://cdn.example.com/download/a.apk"))
    }

    @Test
    fun aSampleTakesAsManyItemsAsAskedFor() {
        assertEquals(4, LinkUtils.sampleItems((1..9).toList(), 4).size)
    }

    @Test
    fun bookmarksEqualByIdHashAlike() {
        // Two bookmarks with id 3 but different titles collapse to one set entry, so equals and
        // hashCode go by bookmarkId and not by title.
        assertEquals(1, setOf(Bookmark(bookmarkId = 3, title = "一"), Bookmark(bookmarkId = 3, title = "二")).size)
    }

    @Test
    fun aTarWithFoldersExtractsEachFileInItsFolder() {
        val dir = Files.createTempDirectory("tar").toFile()
        val css = File(dir, "src/css").apply { mkdirs() }
        File(css, "a.css").writeText("a{}")
        val tar = File(dir, "web.tar")
        TarOutputStream(FileOutputStream(tar)).use { out ->
            out.putNextEntry(TarEntry(css, "css/"))
            out.putNextEntry(TarEntry(File(css, "a.css"), "css/a.css"))
            out.write("a{}".toByteArray())
        }

        // The target name web is resolved beside the tar file, so the file lands in
        // dir/web/css/a.css and its folder is created on the way.
        assertTrue(TarExtractor.extractTar(tar, "web", null).isSuccess)
        assertEquals("a{}", File(dir, "web/css/a.css").readText())
    }
}
