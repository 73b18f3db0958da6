/*
 * Blocking GET helpers built on HttpURLConnection that turn every failure into an empty string.
 */
package app.common

import java.net.HttpURLConnection
import java.net.URL

object HttpUtils {
    /**
     * The body of a GET answered with 200, else "". Blocks the calling thread.
     */
    fun fetch(url: String, useCache: Boolean, timeoutMs: Int): String =
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // A timeoutMs of 0 means no timeout for either the connect or the read.
                connection.connectTimeout = timeoutMs
                connection.readTimeout = timeoutMs
                connection.useCaches = useCache
                // Only 200 counts; any other status, even 201 or 204, yields "", the same as an
                // empty 200 body.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    ""
                }
            } finally {
                // Runs after the read and after any failure, so the connection is released on
                // every path.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Logger.errorThrowable("HttpUtils", e)
            ""
        }

    fun fetchText(url: String, useCache: Boolean, timeoutMs: Int): String = fetch(url, useCache, timeoutMs)
}
