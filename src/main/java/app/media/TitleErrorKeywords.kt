/*
 * Hands out fixed lists. The two keyword getters and their aliases return the stored list objects
 * themselves, while the ports, MIME types and permissions are built anew on every call.
 */
package app.media

import android.Manifest

/**
 * Words and numbers that tell an error page by its title, and other fixed lists.
 */
object TitleErrorKeywords {
    private val primaryKeywords = listOf("not found", "forbidden", "error", "unavailable", "bad gateway", "timeout", "无法访问", "找不到", "错误")
    private val secondaryKeywords = listOf("400", "403", "404", "500", "502", "503", "504")

    /**
     * Ports a URL's host token leaves out: none given, and the defaults of http and https.
     */
    fun hiddenPorts(): List<Int> = listOf(-1, 80, 443)

    /**
     * Types of download that go over http.
     */
    fun getHttpMimeTypes(): List<String> =
        listOf("application/vnd.android.package-archive", "application/octet-stream", "application/zip", "application/pdf")

    fun getPrimaryKeywords(): List<String> = primaryKeywords

    fun getSecondaryKeywords(): List<String> = secondaryKeywords

    /**
     * Returns the same primary word list, not the numeric codes.
     */
    fun clientErrorKeywords(): List<String> = primaryKeywords

    /**
     * Returns every stored code, the 4xx ones included.
     */
    fun serverErrorKeywords(): List<String> = secondaryKeywords

    /**
     * A new array on each call, with the read permission first.
     */
    fun storagePermissions(): Array<String> =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
