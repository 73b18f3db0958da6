/*
 * Orders PathResult by url in reverse string order, arguments swapped.
 */
package app.net

class UrlComparator5 : Comparator<PathResult> {
    override fun compare(o1: PathResult, o2: PathResult): Int {
        return compareValues(o2.url, o1.url)
    }
}
