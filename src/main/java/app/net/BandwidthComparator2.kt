/*
 * Orders PathResult by bandwidth, highest first, because the arguments are swapped.
 */
package app.net

class BandwidthComparator2 : Comparator<PathResult> {
    override fun compare(o1: PathResult, o2: PathResult): Int {
        return  compareValues(o2.bandwidth, o1.bandwidth)
    }
}
