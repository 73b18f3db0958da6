/*
 * An in-memory byte queue over ByteArrayOutputStream, plus a UTF-8 encoding helper.
 */
package app.io

import java.io.ByteArrayOutputStream

/**
 * Bytes written at the end and read from the front.
 */
class DataBuffer {
    private val data = ByteArrayOutputStream()
    /**
     * Read bytes are never removed; readPos counts how many were consumed, and every read indexes
     * the full contents from there.
     */
    private var readPos = 0

    fun write(source: ByteArray, offset: Int, byteCount: Int) {
        data.write(source, offset, byteCount)
    }

    /**
     * The byte at pos, counted from the first unread byte.
     */
    fun getByte(pos: Long): Byte = data.toByteArray()[readPos + pos.toInt()]

    fun readUtf8(byteCount: Long): String {
        // toByteArray copies all written bytes on each call. After writing "abc" and calling
        // skip(1), readUtf8(2) returns "bc".
        val text = String(data.toByteArray(), readPos, byteCount.toInt(), Charsets.UTF_8)
        readPos += byteCount.toInt()
        return text
    }

    fun skip(byteCount: Long) {
        readPos += byteCount.toInt()
    }
}

fun String.encodeUtf8Bytes(): ByteArray = toByteArray(Charsets.UTF_8)
