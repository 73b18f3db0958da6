package org.dravenex.szmj

import android.content.Context
import androidx.multidex.MultiDexApplication
import app.common.CrashHandler
import app.store.DatabaseHandler
import app.util.AppNameResolver
import org.s112.szmj.R

class MyApp : MultiDexApplication() {

    private lateinit var appName: String
    private var appNameTemp = ""

    override fun onCreate() {
        super.onCreate()

        // appContext must be set before DatabaseHandler is built. Reading either companion field
        // before onCreate runs throws UninitializedPropertyAccessException.
        appContext = applicationContext
        dbHandler = DatabaseHandler(appContext)

        appName = AppNameResolver.resolveAppName(this, getString(R.string.app_name_en))

        //给程序异常加入监听
        CrashHandler.init(this)
    }

    companion object {

        lateinit var appContext: Context
        lateinit var dbHandler: DatabaseHandler
        var isInitialized: Boolean = false
    }
}
