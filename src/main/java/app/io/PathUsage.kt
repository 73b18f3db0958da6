package app.io

/**
 * Bytes shared without a copy.
 */
class PathUsage(private val data: ByteArray) {
    fun internalArray(): ByteArray = data
}
