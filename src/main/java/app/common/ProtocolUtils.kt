package app.common

import app.media.MediaDataStore
import app.settings.CbpPreferences
import java.math.BigInteger
import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest

object ProtocolUtils {
    fun normalizeUrl(
        originUrl: String, prefix: Boolean = true, suffix: Boolean = true
    ): String {
        try {
            val originCookie = URI(originUrl)
            val originScheme = originCookie.scheme
            val originAuthority = originCookie.authority
            var originPath = originCookie.path
            val originQuery = originCookie.query
            val queryPosition = originUrl.indexOf("?")
            // A query at index 0 leaves no path to hash, so the input is returned unchanged.
            if (queryPosition == 0) return originUrl
            if (queryPosition > 0) {
                val path = originUrl.substring(0, queryPosition)
                val query = originUrl.substring(queryPosition + 1)
                // If the query already equals the hash of the part before it, the URL carries its
                // suffix already. Returning it as is keeps repeated calls from appending a second
                // hash.
                if (getUrlHash(path) == query) {
                    return originUrl
                }
            }

            // An existing query is folded into originPath so it is hashed and re-emitted. prefix
            // then picks the separator between that query and the hash.
            val querySeparator = if (originQuery.isNullOrEmpty()) "?" else {
                originPath += "?" + originQuery
                if (prefix) "?" else "&"
            }
            val md5 = md5Suffix(originAuthority + originPath + LinkUtils.decodeBase64Twice("eecdf97f876df748aee74a2dac0c240db4f52369b97617b2654b9aad22808d68ee717c7b2300fa86ff011a1890"), 8)
            // With suffix false the original scheme is dropped and https is used.
            return if (suffix) {
                "$originScheme://$originAuthority${originPath}$querySeparator$md5"
            } else {
                "https://$originAuthority${originPath}$querySeparator$md5"
            }
        } catch (e: Exception) {
        }
        // Any parse failure falls through to the unchanged input.
        return originUrl
    }

    fun computeUrlSignature(originUrl: String, content:String): String {
        var data = ""
        try {
            val uri = URI(originUrl)
            val authority = uri.authority
            val digest = MessageDigest.getInstance("MD5")
            digest.update(authority.toByteArray())
            // digest() resets the MessageDigest, so the second digest covers content alone.
            // toString(16) drops leading zeros, so the hex can be shorter than 32 characters.
            var md5 = BigInteger(1, digest.digest()).toString(16)
            val s = LinkUtils.decodeBase64Twice("613505de1d428f2040e1001cf63a653d")
            md5 = md5.substring(md5.length - 2)
            val key = s + md5
            digest.update(content.toByteArray())

            md5 = BigInteger(1, digest.digest()).toString(16)
            md5 = md5.substring(md5.length - 4)
            md5 = content+md5

            val encryptedData = PasswordCipher.encryptRandomized(key, md5)
            data = String.format(LinkUtils.decodeBase64Twice("7d30a9690817d3159cd5084ba099d2443217dc6b98de89bd50039d8a56"), encryptedData)
        } catch (e: Exception) {
        }
        // Empty string when any step throws.
        return data
    }

    fun buildPageFileName(lastHead: String, lastPath: String, pageIdUrl: String): String {
        var head = lastHead
        var path = lastPath
        var pageIdUrl = pageIdUrl
        if (!pageIdUrl.startsWith("/")) pageIdUrl = "/" + pageIdUrl
        val position = pageIdUrl.indexOf(".")
        val ext = if (position == -1) "" else pageIdUrl.substring(position)
        val validPageId = if (position == -1) pageIdUrl else pageIdUrl.substring(0, position)
        if (path.startsWith("https://")) head = "https://" else if (path.startsWith("http://")) head = "http://"
        path = path.replace("https://|http://".toRegex(), "")
        Logger.print("lastHead = " + head + ", lastPath = " + path + ", validPageId = " + validPageId + ", ext = " + ext + ", pos = " + position + ", pageIdUrl = " + pageIdUrl)
        val md5 = md5Suffix(path + pageIdUrl + LinkUtils.decodeBase64Twice("1028a4b2bd2552e96db350a1c172c1bdef1f63d8d532202c55f8cc1182cdb0d0dd104824d613f0f3b50573bcd3"), 8)
        return head + path + validPageId + "_" + md5 + ext
    }

    fun getUrlHash(url: String): String {
        var data = ""
        try {
            val originCookie = URI(url)
            val originAuthority = originCookie.authority
            val originPath = originCookie.path
            val originQuery = originCookie.query
            val urlSuffix = if (originQuery.isNullOrEmpty()) originPath else originPath + "?" + originQuery
            data = md5Suffix(originAuthority + urlSuffix + LinkUtils.decodeBase64Twice("eecdf97f876df748aee74a2dac0c240db4f52369b97617b2654b9aad22808d68ee717c7b2300fa86ff011a1890"), 8)
        } catch (e: Exception) {
        }
        return data
    }

    fun md5Suffix(content: String, keepCnt: Int): String {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(content.toByteArray())
        val output = BigInteger(1, digest.digest()).toString(16)
        // Keeps the last keepCnt hex characters. If keepCnt exceeds the output length, the whole
        // string is returned.
        val start = (output.length - keepCnt).coerceAtLeast(0)
        return output.substring(start)
    }

    fun getPageId(origin: String, lastPath: String, isStartPage: Boolean = false): String {
        Logger.print("PU: getPageId() -> path = $origin, url = $lastPath")
        // Returns "" for a non-http lastPath or on any exception.
        if (!lastPath.startsWith("http")) return ""
        try {
            val encodedPath = URLEncoder.encode(lastPath, "UTF-8")
            val key = String.format(LinkUtils.decodeBase64Twice("220b1c5ca819409544c7b1e2eb452f8a2d3c8c05e36ab0bbde27c15b847e480cbf3ea92821023d9a84"), encodedPath)
            val url = getSignedPageUrl(origin, key)
            val pageId = HttpUtils.fetch(origin + url, true, 10000)
            Logger.errorWithTag("ProtocolUtils", "getPageId[$pageId] : $origin$url")
            return pageId
        } catch (e: Exception) {
        }
        return ""
    }

    fun buildResourceUrl(content: String, type: String = "default"): String {
        val encryptedData = PasswordCipher.encryptRandomized(LinkUtils.decodeBase64Twice("613505de1d428f2040e1001cf63a653d"), content)
        return if (type == "default") {
            String.format(LinkUtils.decodeBase64Twice("659af2799ee0308ede3fbbcd6a4c52a3df4830188b8070bbf54e60517400220cc1"), encryptedData)
        } else {
            String.format(LinkUtils.decodeBase64Twice("d74a1523995db673f324cdd79c5d1d03924d6106f25e7137d2588dcdd105788222"), encryptedData)
        }
    }

    fun getSignedPageUrl(origin: String, key: String, type: String = "default"): String {
        val cbpus = CbpPreferences.instance
        // The preference chooses between the authority-keyed signature and the plain encrypted
        // form.
        return if (cbpus.isEnhancedRequestMethod) {
            computeUrlSignature(origin, key)
        } else {
            buildResourceUrl(key)
        }
    }

    fun getUsableUrl(lastHead: String = MediaDataStore.instance.dataHash, lastPath: String, pageIdUrl: String): String {
        // A bare page id is rebuilt into a hashed file name from the decoded head and path.
        // Anything else is appended to the resolved base.
        val usableUrl = if (isValidPageId(pageIdUrl)) {
            buildPageFileName(LinkUtils.decodeBase64Twice(MediaDataStore.instance.dataHash), LinkUtils.decodeBase64Twice(lastPath), ensureLeadingSlash(pageIdUrl))
        } else {
            LinkUtils.resolveEncodedUrl(lastPath, lastHead) + ensureLeadingSlash(pageIdUrl)
        }
        Logger.print("getUsableUrl [$pageIdUrl]= $usableUrl")
        return usableUrl
    }

    /**
     * The full URL of an item's path on an encoded channel path.
     */
    fun resolveUrl(path: String, url: String): String = getUsableUrl(lastPath = path, pageIdUrl = url)

    fun buildDownloadLink(encodedUrl: String, filePath: String): String =
        getUsableUrl(lastPath = encodedUrl, pageIdUrl = filePath)

    /**
     * url with its signature appended (normalizeUrl).
     */
    fun toSignedUrl(url: String, encode: Boolean = false): String = normalizeUrl(url)

    /**
     * The page id the channel base gives for apiUrl (getPageId).
     */
    fun buildPageLink(base: String, apiUrl: String): String = getPageId(base, apiUrl)

    fun buildBaseUrl(channelPath: String): String = LinkUtils.resolveUrl(channelPath)

    fun decode(data: String): String = LinkUtils.decode(data)

    fun sleepQuietly(millis: Long) = LinkUtils.sleepQuietly(millis)

    /**
     * Example: "abcd.html" is true; "/abcd", "ab" and "abcdefghi" are false. \w allows letters,
     * digits and underscore, 4 to 8 of them before the first dot.
     */
    fun isValidPageId(segment: String): Boolean {
        var segment = segment
        if (segment.startsWith("/")) return false
        val dotIndex = segment.indexOf(".")
        if (dotIndex >= 0) segment = segment.substring(0, dotIndex)
        return segment.matches("\\w{4,8}".toRegex())
    }

    fun ensureLeadingSlash(segment: String): String {
        return if (segment.startsWith("/")) segment else "/$segment"
    }

    fun getUrlForType(type: Int, lastHead: String, lastPath: String, pageIdUrl: String): String {
        // Any type other than 0 appends the encrypted pageIdUrl to the resolved base.
        return if (type == 0) {
            getUsableUrl(lastHead, lastPath, pageIdUrl)
        } else {
            LinkUtils.resolveEncodedUrl(lastPath, lastHead) + LinkUtils.decodeBase64Twice("394967f52b99fb851345955634f92d7b68e3e949c70951fa0d8d272d") + PasswordCipher.encryptRandomized(LinkUtils.decodeBase64Twice("613505de1d428f2040e1001cf63a653d"), pageIdUrl)
        }
    }
}
