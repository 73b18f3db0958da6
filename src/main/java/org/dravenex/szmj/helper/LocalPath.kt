/*
 * Holds one saved path entry (a URL, its check protocol and a pathV value) and converts it into a
 * PathResult. The conversion classifies the URL, takes the next number from the matching counter
 * in a shared PortRanges and advances that counter, so the order of calls decides the numbering.
 */
package org.dravenex.szmj.helper

import androidx.annotation.Keep
import app.common.IpUtils
import app.common.LinkUtils
import app.net.LinkKind
import app.net.PathResult
import app.net.PortRanges
import app.net.Protocol

@Keep
data class LocalPath(
    val url: String = "",
    val checkMethod: Protocol = Protocol.HTTPS,
    val pathV: Int = 0,
) {
    /**
     * Mutates pathIndex: two IP urls converted with mediaPort 5 get ids 5 and 6, and mediaPort
     * ends at 7.
     */
    fun toPath(pathIndex: PortRanges, submitTime: Long): PathResult {
        val linkKind: LinkKind = when {
            // The prefix test comes before the IP test, so a URL matching both is classed as CF.
            url.startsWith(LinkUtils.decodeBase64Twice("4bad96dffdbefb8b9135884da0a234ebd6fcd85a67f744cdf2a2b50aaf04fb4d9a")) -> LinkKind.CF
            IpUtils.isIpAddress(url) -> LinkKind.IP
            else -> LinkKind.FAN
        }

        var pathId: Int
        when (linkKind) {
            LinkKind.CF -> {
                pathId = pathIndex.firstPort
                pathIndex.firstPort++ // 通道序号
            }

            LinkKind.IP -> {
                pathId = pathIndex.mediaPort
                pathIndex.mediaPort++ // 通道序号
            }

            else -> {
                pathId = pathIndex.relayPort
                pathIndex.relayPort++ // 通道序号
            }
        }

        return PathResult(
            if (linkKind == LinkKind.CF || linkKind == LinkKind.IP) "SRC_MEDIA_BROWSE"
        else "SRC_OTHERS",
            linkKind,
            pathId, // 通道序号
            url,
            checkMethod,
            time = submitTime,
            pathV = pathV,
        )
    }

    fun toSimpleString(): String {
        return "url = ${url}, checkMethod = ${checkMethod.name}"
    }
}
