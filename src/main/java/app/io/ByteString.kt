/*
 * Wraps a byte array; internalArray returns that same array, so writes through it change this
 * ByteString.
 */
package app.io

/**
 * Bytes shared without a copy.
 */
class ByteString(private val data: ByteArray) {
    fun internalArray(): ByteArray = data
}
