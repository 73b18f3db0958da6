/*
 * Maps a code-point index in UTF-8 bytes to the matching UTF-16 char index, and parses single hex
 * digits. Both public helpers delegate to private extensions further down. The converter walks the
 * bytes once, keeping the byte position, the UTF-16 count and the code-point count in step, and
 * stops as soon as the wanted code point is reached. It gives -1 when a rejected character or
 * malformed sequence comes first.
 */
package app.bytes

import app.io.DataBuffer
import app.io.ByteString

/**
 * Lowercase digits in value order, so hexDigits[n] is the digit for n in 0..15.
 */
val hexDigits = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Example: for bytes F0 9F 98 80 61 (one four-byte code point, then 'a'), index 1 gives 2, because
 * the first code point takes two UTF-16 chars. An index at or past the end gives the total UTF-16
 * length.
 */
fun codePointToCharIndex(bytes: ByteArray, codePointIndex: Int): Int =
    bytes.utf8ToCharIndex(codePointIndex)

/**
 * Accepts upper- and lowercase digits; any other char throws IllegalArgumentException.
 */
fun hexDigitToInt(char: Char): Int = char.parseHexDigit()

private fun ByteArray.utf8ToCharIndex(codePointIndex: Int): Int {
    val length = size
    var i = 0
    var j = 0
    var codePointCount = 0
    while (i < length) {
        val c = this[i].toInt()
        if (c >= 0) {
            // The count is checked before the byte is validated, so a rejected character at the
            // wanted index itself still yields its position.
            if (codePointCount++ == codePointIndex) {
                return j
            }
            // Reject control characters other than '\n' and '\r', and the replacement character.
            if (c != '\n'.code && c != '\r'.code && (c in 0x0..0x1f || c in 0x7f..0x9f) || c == 0xfffd) {
                return -1
            }
            j += if (c < 0x10000) {
                i++
                // 1B UTF-8 char
                // 1 UTF-16 char
                1
            } else {
                i++
                // 4B UTF-8 chars
                // 2 UTF-16 chars
                2
            }
            // Consumes a run of single-byte chars directly; continue then resumes with the first
            // non-ASCII byte or ends the loop.
            while (i < length && this[i] >= 0) {
                if (codePointCount++ == codePointIndex) {
                    return j
                }
                val d = this[i++].toInt()
                if (d != '\n'.code && d != '\r'.code && (d in 0x0..0x1f || d in 0x7f..0x9f) || d == 0xfffd) {
                    return -1
                }
                j += if (d < 0x10000) {
                    // 1B UTF-8 char
                    // 1 UTF-16 char
                    1
                } else {
                    // 4B UTF-8 chars
                    // 2 UTF-16 chars
                    2
                }
            }
            continue
        }
        val codePoint: Int
        when {
            // Bytes are signed, so shifting the lead byte right and comparing with -2 tests its
            // high bits: 110xxxxx here, 1110xxxx and 11110xxx below.
            c shr 5 == -0x2 -> {
                if (length <= i + 1) {
                    // A truncated, malformed or out-of-range sequence ends the scan: it yields j
                    // only if it sits exactly at the wanted index, otherwise -1.
                    return if (codePointCount == codePointIndex) j else -1
                }
                val d = this[i + 1].toInt()
                if (d and 0xc0 != 0x80) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                // Example: bytes C3 A9 give code point 0xE9, which passes the overlong check below
                // since it is at least 0x80.
                codePoint = d xor 0x0f80 xor (c shl 6)
                if (codePoint < 0x0080) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                i += 2
            }
            c shr 4 == -0x2 -> {
                if (length <= i + 2) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                val d = this[i + 1].toInt()
                if (d and 0xc0 != 0x80) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                val e = this[i + 2].toInt()
                if (e and 0xc0 != 0x80) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                codePoint = (0x0fffe1f80.toInt() xor (c shl 12) xor (d shl 6) xor e)
                if (codePoint < 0x0800) {
                    return if (codePointCount == codePointIndex) j else -1
                } // Reject overlong sequences.
                if (codePoint in 0xd800..0xdfff) {
                    return if (codePointCount == codePointIndex) j else -1
                } // Reject partial surrogates.
                i += 3
            }
            c shr 3 == -0x2 -> {
                if (length <= i + 3) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                val d = this[i + 1].toInt()
                if (d and 0xc0 != 0x80) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                val e = this[i + 2].toInt()
                if (e and 0xc0 != 0x80) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                val f = this[i + 3].toInt()
                if (f and 0xc0 != 0x80) {
                    return if (codePointCount == codePointIndex) j else -1
                }
                codePoint = 0x381f80 xor f xor (e shl 6) xor (d shl 12) xor (c shl 18)
                if (codePoint > 0x10ffff) {
                    return if (codePointCount == codePointIndex) j else -1
                } // Reject code points larger than the Unicode maximum.
                if (codePoint in 0xd800..0xdfff) {
                    return if (codePointCount == codePointIndex) j else -1
                } // Reject partial surrogates.
                if (codePoint < 0x010000) {
                    return if (codePointCount == codePointIndex) j else -1
                } // Reject overlong sequences.
                i += 4
            }
            else -> if (codePointCount == codePointIndex) return j else return -1 // Lone trail byte or invalid lead byte.
        }
        // Multi-byte code points are counted only after they decode cleanly, so the returned j is
        // where this code point starts.
        if (codePointCount++ == codePointIndex) {
            return j
        }
        if (codePoint != '\n'.code && codePoint != '\r'.code && (codePoint in 0x0..0x1f || codePoint in 0x7f..0x9f) || codePoint == 0xfffd) {
            return -1
        }
        // Code points from U+10000 take 2 UTF-16 chars, the others 1.
        j += if (codePoint < 0x10000) 1 else 2
    }
    // Reached only when codePointIndex is at or past the number of code points; j is then the
    // whole UTF-16 length.
    return j
}

/**
 * Writes count bytes starting at pos of the string's internal array into buffer.
 */
fun ByteString.writeBytesTo(buffer: DataBuffer, pos: Int, count: Int) {
    buffer.write(internalArray(), pos, count)
}

/**
 * Returns [this] parsed as a hexadecimal digit in the range 0..f, or
 * throws exception otherwise.
 */
private fun Char.parseHexDigit(): Int = when (this) {
    in '0'..'9' -> code - '0'.code
    in 'a'..'f' -> code - 'a'.code + 10

    in 'A'..'F' -> code - 'A'.code + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $this")
}
