/*
 * Pairs a mutable url with an Int V; toString prints both.
 */
package app.net

data class PathAndV(
    var url: String,
    val V: Int,
) {
    override fun toString(): String {
        return "PathAndV(url=$url, V=$V)"
    }
}
