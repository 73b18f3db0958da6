/*
 * Base activity that applies FontScaleUtils' font scale both to the context it is attached with
 * and to every Resources lookup made through getResources.
 */
package org.dravenex.szmj.activity

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import app.common.FontScaleUtils

open class SimpleBaseActivity : AppCompatActivity() {
    /**
     * Holds the context as passed in, before FontScaleUtils wraps it; null until attachBaseContext
     * runs.
     */
    var _context: Context? = null
        private set

    override fun attachBaseContext(context: Context) {
        _context = context
        super.attachBaseContext(FontScaleUtils.withFontScale(context))
    }

    override fun getResources(): Resources {
        return FontScaleUtils.resourcesWithFontScale(this, super.getResources())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) // Re-apply the font scale when the system scale is not the default
            resources
        super.onConfigurationChanged(newConfig)
    }
}
