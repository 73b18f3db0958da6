package app.bytes

import app.io.DataBuffer
import app.io.encodeUtf8Bytes

/**
 * Lowercase hex digits as UTF-8 bytes. A nibble's value is its index here.
 */
val hexDigitBytes = "0123456789abcdef".encodeUtf8Bytes()

/**
 * byteCount is the offset of the line's '\n'. A '\r' just before it is dropped as well, so
 * "ab\r\n" with byteCount 3 reads "ab".
 */
internal fun DataBuffer.readUtf8Line(
    byteCount: Long
): String {
    return if (byteCount > 0 && getByte(byteCount - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readUtf8(byteCount - 1)
        skip(2)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readUtf8(byteCount)
        skip(1)
        result
    }
}
