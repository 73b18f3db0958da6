package app.util


/**
 * The element at index, else the last one, else "".
 */
fun List<String>.getOrLast(index: Int): String = StringLists.getOrLast(this, index)
