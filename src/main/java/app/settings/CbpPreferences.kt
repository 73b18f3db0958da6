/*
 * Caches a few boolean settings in memory, read from the default shared preferences with fallbacks
 * that PrefUtils.getBoolean derives from string resource ids. loadPreferences (or reload) must run
 * before the getters reflect stored values. Until then each flag holds its field initializer,
 * which is false except for the system-settings permission flag, which starts true. Only that
 * permission flag can be changed from outside, through its property setter or
 * setRequestPermissionToSetSystemSettings, and such a change lives only in memory until the next
 * load overwrites it.
 */
package app.settings

import androidx.preference.PreferenceManager

import org.s112.szmj.R
import org.dravenex.szmj.MyApp

import app.util.PrefUtils

object CbpPreferences {

    /**
     * Returns the object itself, so callers can write CbpPreferences.instance where a singleton
     * accessor is expected.
     */
    val instance get() = this

    /**
     * This starts false, and loadPreferences sets it to true; nothing in this object sets it false
     * again.
     */
    private var loaded = false

    val isLoaded: Boolean
        get() = loaded

    private var autoUpdate = false

    val isAutoUpdate: Boolean
        get() = autoUpdate

    private var enableFullscreenVideoInWebUi = false

    val isEnableFullscreenVideoInWebUi
        get() = enableFullscreenVideoInWebUi

    /**
     * Reports the same field as isEnableFullscreenVideoInWebUi.
     */
    fun isVideoSniffingEnabled() = enableFullscreenVideoInWebUi

    private var enablePullRefreshInWebUi = false

    val isEnablePullRefreshInWebUi: Boolean
        get() = enablePullRefreshInWebUi

    // request permission to set system settings
    private var requestPermissionToSetSystemSettings = true

    var isRequestPermissionToSetSystemSettings: Boolean
        get() = requestPermissionToSetSystemSettings
        /**
         * JvmName renames the generated Java setter so it does not clash with
         * setRequestPermissionToSetSystemSettings below, which has the same JVM signature.
         */
        @JvmName("changeRequestPermissionToSetSystemSettings")
        set(value) {
            requestPermissionToSetSystemSettings = value
        }

    private var enhancedCheckingMethod = false

    // enhanced checking method
    val isEnhancedCheckingMethod: Boolean
        get() = enhancedCheckingMethod

    // enhanced request method
    private var enhancedRequestMethod = false

    val isEnhancedRequestMethod: Boolean
        get() = enhancedRequestMethod

    fun reload() {
        loadPreferences()
    }

    fun loadPreferences() {
        // Set before any read, so isLoaded is already true even if a read below throws.
        loaded = true

        // auto update
        run {
            // Each block follows one pattern: the stored value wins when the key exists, otherwise
            // the resource default is used. For example, with the key absent and a true default,
            // autoUpdate becomes true.
            val dkAutoUpdate =
                PrefUtils.getBoolean(R.string.pref_default_value_cbp_auto_update)
            val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
            val prefAutoUpdateKey: String = MyApp.appContext.getString(R.string.pref_key_cbp_auto_update)
            autoUpdate = pref.getBoolean(prefAutoUpdateKey, dkAutoUpdate)
        }

        // enhanced checking method
        run {
            val dkEnhancedCheckingMethod =
                PrefUtils.getBoolean(R.string.pref_default_value_cbp_enhanced_checking_method)
            val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
            val key: String = MyApp.appContext.getString(R.string.pref_key_cbp_enhanced_checking_method)
            enhancedCheckingMethod = pref.getBoolean(key, dkEnhancedCheckingMethod)
        }

        // enhanced request method
        run {
            val dkEnhancedRequestMethod =
                PrefUtils.getBoolean(R.string.pref_default_value_cbp_enhanced_request_method)
            val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
            val key: String = MyApp.appContext.getString(R.string.pref_key_cbp_enhanced_request_method)
            enhancedRequestMethod = pref.getBoolean(key, dkEnhancedRequestMethod)
        }

        // enable pull refresh in Web UI
        run {
            val dkEnablePullRefreshInWebUi =
                PrefUtils.getBoolean(R.string.pref_default_value_cbp_enable_pull_refresh_in_web_ui)
            val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
            val key: String = MyApp.appContext.getString(R.string.pref_key_cbp_enable_pull_refresh_in_web_ui)
            enablePullRefreshInWebUi = pref.getBoolean(key, dkEnablePullRefreshInWebUi)
        }

        // enable fullscreen video in Web UI
        run {
            val dkEnableFullscreenVideoInWebUi =
                PrefUtils.getBoolean(R.string.pref_default_value_cbp_enable_fullscreen_video_in_web_ui)
            val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
            val key: String = MyApp.appContext.getString(R.string.pref_key_cbp_enable_fullscreen_video_in_web_ui)
            enableFullscreenVideoInWebUi = pref.getBoolean(key, dkEnableFullscreenVideoInWebUi)
        }

        // request permission to set system settings
        run {
            val dkEnabled: Boolean =
                PrefUtils.getBoolean(R.string.pref_default_value_enable_request_permission_to_set_system_settings)
            val pref = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
            val key: String = MyApp.appContext.getString(R.string.pref_key_enable_request_permission_to_set_system_settings)
            // This overwrites any value set through the setters since the previous load.
            requestPermissionToSetSystemSettings = pref.getBoolean(key, dkEnabled)
        }

    }

    /**
     * Changes only the in-memory field; nothing is written to shared preferences.
     */
    fun setRequestPermissionToSetSystemSettings(value: Boolean) {
        requestPermissionToSetSystemSettings = value
    }
}
