/*
 * Holds byte segments and a running total of their end offsets, computed once at construction.
 */
package app.io

/**
 * A byte string held in segments. directory()[i] is the end offset of segment i within the whole.
 */
class SegmentedByteString(private val segments: Array<ByteArray>) {
    /**
     * Segment sizes 3, 0 and 5 give the directory [3, 3, 8]; the last entry is the total length,
     * and an empty segment array gives an empty directory.
     */
    private val directory = IntArray(segments.size).also { ends ->
        var end = 0
        segments.forEachIndexed { i, segment ->
            end += segment.size
            ends[i] = end
        }
    }

    fun segments(): Array<ByteArray> = segments

    fun directory(): IntArray = directory
}
