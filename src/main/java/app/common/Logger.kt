/*
 * Sends messages to logcat through android.util.Log, or to standard output, but only when enabled
 * is set, and every method checks it first; because enabled is false, each call returns before any
 * output. Methods that take a tag build one from the caller's stack frame when the given tag is
 * empty, and the short aliases forward to the full methods.
 */
package app.common

import android.util.Log
import java.util.Locale

object Logger {
    private val enabled = false
    /**
     * Builds a tag such as MainActivity.onCreate(L:42) from stack element 2, where element 0 is
     * this method and element 1 is the logging method that called it, so it must be called
     * directly from a logging method.
     */
    private fun getCallerTag(): String {
        val stack = Throwable().stackTrace
        val stackTraceElement = stack[2]
        val fullName = stackTraceElement.className
        // Keeps only the simple class name, so app.ui.Main gives Main; a name with no dot stays
        // whole because -1 + 1 is 0.
        val className = fullName.substring(fullName.lastIndexOf(".") + 1)
        var tag = String.format(
            Locale.getDefault(),
            "%s.%s(L:%d)",
            className,
            stackTraceElement.methodName,
            stackTraceElement.lineNumber
        )
        if (tagPrefix.isNotEmpty()) {
            tag = "$tagPrefix:$tag"
        }
        return tag
    }

    private var tagPrefix = ""

    fun debug(content: String) {
        if (!enabled) {
            return
        }
        val x = getCallerTag()
        Log.d(x, content)
    }

    fun debugWithTag(tagIn: String, content: String) {
        if (!enabled) {
            return
        }
        val x = if(tagIn.isEmpty()) getCallerTag() else tagIn
        Log.d(x, content)
    }

    fun error(content: String) {
        if (!enabled) {
            return
        }
        Log.e(getCallerTag(), content)
    }

    fun errorWithTag(tagIn: String, content: String) {
        if (!enabled) {
            return
        }
        val x = if(tagIn.isEmpty()) getCallerTag() else tagIn
        Log.e(x, content)
    }

    fun errorWithTagThrowable(tagIn: String, content: String, tr: Throwable) {
        if (!enabled) {
            return
        }
        val x = if(tagIn.isEmpty()) getCallerTag() else tagIn
        Log.e(x, content, tr)
    }
    fun errorThrowable(content: String, tr: Throwable) {
        if (!enabled) {
            return
        }
        Log.e(getCallerTag(), content, tr)
    }

    fun info(tagIn: String, content: String) {
        if (!enabled) {
            return
        }
        val x = if(tagIn.isEmpty()) getCallerTag() else tagIn
        Log.i(x, content)
    }

    fun print(content: String) {
        if (!enabled) {
            return
        }
        // Writes to standard output instead of logcat, so no tag is attached.
        println(content)
    }

    fun printTagged(tagIn:String, content: String) {
        if (!enabled) {
            return
        }
        println("$tagIn: $content")
    }

    /**
     * Through this alias, element 2 of the stack is d itself, so the tag names Logger.d rather
     * than the real caller.
     */
    fun d(content: String) = debug(content)

    fun log(content: String) = print(content)

    fun logException(content: String, tr: Throwable) = errorThrowable(content, tr)

    fun infoWithTag(tagIn: String, content: String) = info(tagIn, content)

    fun verboseWithTag(tagIn: String, content: String) {
        if (!enabled) {
            return
        }
        Log.v(if (tagIn.isEmpty()) getCallerTag() else tagIn, content)
    }
}
