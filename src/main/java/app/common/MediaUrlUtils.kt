/*
 * HEAD-request helpers on HttpURLConnection: one finds where a media URL ends up, and the other
 * polls a URL for a success status. Both disconnect on every path and log exceptions instead of
 * throwing them.
 */
package app.common

import java.net.HttpURLConnection
import java.net.URL

object MediaUrlUtils {
    /**
     * The address a media URL leads to after redirects: "FileNotFoundException" when the media is
     * gone (404), "" when it cannot be reached.
     */
    fun parseMediaUrl(url: String): String =
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "HEAD"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // connection.url is read after responseCode, so it reflects any redirect the
                // connection followed; a 3xx it did not follow falls to else and gives "".
                when (connection.responseCode) {
                    HttpURLConnection.HTTP_NOT_FOUND -> "FileNotFoundException"
                    in 200..299 -> connection.url.toString()
                    else -> ""
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Logger.errorThrowable("MediaUrlUtils", e)
            ""
        }

    /**
     * True when url answers with success within tries attempts.
     */
    fun isUrlReachable(url: String, tries: Int, timeoutMs: Int, followRedirects: Boolean): Boolean {
        // A tries value of 0 or less still makes one attempt. With tries 3, two timeouts followed
        // by a 200 return true on the third connection, with no pause between attempts.
        repeat(tries.coerceAtLeast(1)) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "HEAD"
                    connection.instanceFollowRedirects = followRedirects
                    connection.connectTimeout = timeoutMs
                    connection.readTimeout = timeoutMs
                    // repeat is inline, so this return leaves isUrlReachable itself; with
                    // followRedirects false, a 3xx already counts as reachable.
                    if (connection.responseCode in 200..399) return true
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Logger.errorThrowable("MediaUrlUtils", e)
            }
        }
        return false
    }
}
