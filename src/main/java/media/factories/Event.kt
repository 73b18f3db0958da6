/*
 * Wraps a value so that only the first getContentIfNotHandled call receives it. The handled flag
 * is a plain field with no locking.
 */
package media.factories

/**
 * A value that is to be handled once, such as a navigation step.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    /**
     * The content the first time, null after.
     */
    fun getContentIfNotHandled(): T? =
        if (handled) {
            null
        } else {
            handled = true
            content
        }
}
