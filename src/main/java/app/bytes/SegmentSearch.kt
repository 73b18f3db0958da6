package app.bytes

import app.io.SegmentedByteString

/**
 * Returns the index of element within [fromIndex, toIndex), or -(insertion point + 1) if it is
 * absent. The array must be sorted ascending over that range.
 */
fun IntArray.binarySearchRange(element: Int, fromIndex: Int, toIndex: Int): Int {
    var left = fromIndex
    var right = toIndex - 1

    while (left <= right) {
        val mid = (left + right).ushr(1) // safe from overflows
        val midVal = this[mid]

        when {
            midVal < element -> left = mid + 1  // the mid-value is less than the element
            midVal > element -> right = mid - 1  // the mid-value is greater than the element
            else -> return mid  // the mid-value is the element
        }
    }
    return -(left + 1)  // The element hasn't been found
}

fun SegmentedByteString.getSegmentIndex(index: Int): Int {
    val range = this.directory()
    // A miss turns into its insertion point via inv(). For example, -3 becomes 2.
    val i = range.binarySearchRange(index + 1, 0, segments().size)
    return if (i < 0) i.inv() else i
}
