/*
 * Makes a Context or Resources whose configuration has a chosen font scale, 1f by default. It
 * copies the Configuration, so the source object keeps its own scale.
 */
package app.common

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

object FontScaleUtils {

    fun withFontScale(context: Context?, fontScale: Float = 1f): Context?{
        // A null context returns null instead of throwing.
        context ?: return null

        // A copy, so the context's own configuration keeps its scale.
        val configuration = Configuration(context.resources.configuration)
        configuration.fontScale = fontScale

        return context.createConfigurationContext(configuration)
    }

    fun resourcesWithFontScale(context: Context, resources: Resources, fontScale: Float = 1f) : Resources {
        val configuration = Configuration(resources.configuration)
        // When the scale already matches, the same Resources object is returned and no new context
        // is created.
        if (configuration.fontScale == fontScale) return resources

        configuration.fontScale = fontScale
        return context.createConfigurationContext(configuration).resources
    }
}
