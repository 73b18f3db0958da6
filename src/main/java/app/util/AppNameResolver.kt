/*
 * Reads the app's label through ImageUtil and returns the caller's fallback whenever that call
 * throws any Exception.
 */
package app.util

import android.content.Context
import app.common.ImageUtil

object AppNameResolver {
    /**
     * The app's label from its resource, or the fallback when the label is no resource.
     */
    fun resolveAppName(context: Context, fallback: String): String =
        try {
            ImageUtil.getAppName(context)
        } catch (e: Exception) {
            fallback
        }
}
