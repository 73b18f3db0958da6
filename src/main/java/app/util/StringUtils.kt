package app.util

/**
 * 判断字符串是否以指定的后缀结尾，并忽略字符串中的查询部分。
 *
 * @param suffix 要查找的后缀字符串。
 * @param ignoreCase 是否忽略大小写。
 *
 * @return 如果字符串以指定的后缀结尾并忽略查询部分，则返回true；否则返回false。
 */
fun String.endsWithIgnoreQuery(suffix: String, ignoreCase: Boolean = true): Boolean {
    // Cuts at the first "?", e.g. "a/b.mp4?x=1" is compared as "a/b.mp4" and matches ".mp4".
    val baseString = if (this.contains("?")) {
        // 如果字符串包含查询参数，则仅考虑第一个"?"之前的部分
        this.substring(0, this.indexOf("?"))
    } else {
        // 如果字符串不包含查询参数，则原样返回
        this
    }
    return baseString.endsWith(suffix, ignoreCase = ignoreCase)
}

/**
 * 计算字符串的安全长度。
 * 如果字符串为空或长度为0，返回0；
 * 否则，返回字符串的长度。
 */
fun String?.safeLength(): Int {
    return if (this.isNullOrEmpty()) {
        0
    } else {
        length
    }
}

/**
 * Two lower-case hex digits a byte.
 */
fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

/**
 * The helpers above, for callers that name them through an object.
 */
object StringUtils {
    fun endsWithIgnoreQuery(text: String, suffix: String): Boolean = text.endsWithIgnoreQuery(suffix)
}
