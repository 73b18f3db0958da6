/*
 * Robolectric tests of the settings screen. They check that the cache-time preference shows its
 * value in its summary, that the pull-refresh checkbox is reflected in CbpPreferences once the
 * screen pauses, and that a font scale set for the whole environment is still in place after the
 * screen starts.
 */
package org.dravenex.szmj.activity

import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import app.settings.CbpPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.s112.szmj.R

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun settingsListShowsCacheTimeSummaryAndReachesPreferences() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings)
                as SettingsActivity.SettingsFragment

        val cacheTime = fragment.findPreference<EditTextPreference>(activity.getString(R.string.pref_key_qrcode_cache_time))!!
        // The summary is updated through the main looper, so the looper is idled before the
        // summary is read.
        cacheTime.text = "30"
        ShadowLooper.idleMainLooper()
        assertEquals("当前设置：30分钟", cacheTime.summary)

        val pullRefresh = fragment.findPreference<CheckBoxPreference>(activity.getString(R.string.pref_key_cbp_enable_pull_refresh_in_web_ui))
        assertNotNull(pullRefresh)
        // Pull refresh is off by default.
        assertFalse(CbpPreferences.isEnablePullRefreshInWebUi)
        pullRefresh!!.isChecked = true
        // The new value is asserted only after pause, because that is when CbpPreferences is
        // expected to show it.
        controller.pause()
        assertTrue(CbpPreferences.isEnablePullRefreshInWebUi)
    }

    @Test
    fun aScreenAtTheAppsOwnFontScaleLeavesTheSystemScaleToTheApp() {
        // The scale is set before the screen is built, and the application's configuration must
        // still read 1.3 afterwards.
        RuntimeEnvironment.setFontScale(1.3f)
        Robolectric.buildActivity(SettingsActivity::class.java).setup()

        assertEquals(1.3f, RuntimeEnvironment.getApplication().resources.configuration.fontScale)
    }
}
