package app.util

import app.settings2.StringLists

/**
 * The element at index, else the last one, else "".
 */
fun List<String>.getOrLast(index: Int): String = StringLists.getOrLast(this, index)
