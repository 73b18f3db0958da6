/*
 * Wraps a compiled Regex; find returns only its first capture group.
 */
package app.text

class RegexPattern(pattern: String) {
    private val regex = Regex(pattern)

    /**
     * Group 1 of the first match in text, or null without a match.
     */
    fun find(text: CharSequence): String? = regex.find(text)?.groupValues?.getOrNull(1)
}
