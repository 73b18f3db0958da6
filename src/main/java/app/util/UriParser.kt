/*
 * A null-tolerant wrapper over Uri.parse; any non-null text gives a Uri.
 */
package app.util

import android.net.Uri

object UriParser {
    /**
     * Null for null text. The Uri gives the same text back from toString().
     */
    fun parse(s: String?): Uri? = s?.let { Uri.parse(it) }
}
