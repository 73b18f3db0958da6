/*
 * Detects URLs whose host is an IP literal.
 */
package app.common

import android.net.Uri

object IpUtils {
    private val ipv4 = Regex("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}")

    /**
     * True when the host of url, which may lack a scheme, is an IPv4 or IPv6 literal.
     */
    fun isIpAddress(url: String): Boolean {
        val host = Uri.parse(if (url.contains("://")) url else "http://$url").host ?: return false
        return ipv4.matches(host) || host.contains(':')
    }
}
