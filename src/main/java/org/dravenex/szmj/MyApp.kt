/*
 * Application subclass whose onCreate publishes itself, its application context and a
 * DatabaseHandler through companion fields for static access, then loads preferences, resolves the
 * app name and installs the crash handler. The companion's lateinit fields throw
 * UninitializedPropertyAccessException if read before onCreate has run.
 */
package org.dravenex.szmj

import android.content.Context
import androidx.multidex.MultiDexApplication
import app.common.CrashHandler
import app.settings.CbpPreferences
import app.store.DatabaseHandler
import app.util.AppNameResolver
import org.s112.szmj.R

class MyApp : MultiDexApplication() {

    private lateinit var appName: String
    private var appNameTemp = ""

    override fun onCreate() {
        super.onCreate()

        instance = this
        appContext = applicationContext
        // Built from appContext, so it must follow the assignment above.
        dbHandler = DatabaseHandler(appContext)
        CbpPreferences.loadPreferences()

        // Resolved from the English app name string; the result is stored only in this instance.
        appName = AppNameResolver.resolveAppName(this, getString(R.string.app_name_en))

        //给程序异常加入监听
        CrashHandler.init(this)
    }

    companion object {

        lateinit var instance: MyApp
        lateinit var appContext: Context
        lateinit var dbHandler: DatabaseHandler
        var isInitialized: Boolean = false

        fun getContext(): Context = appContext
    }
}
