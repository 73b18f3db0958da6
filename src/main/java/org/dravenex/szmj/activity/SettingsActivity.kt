/*
 * Shows the general preferences in a PreferenceFragmentCompat placed into R.id.settings, with an
 * up arrow that closes the screen. The fragment listens for stored-preference changes only between
 * onResume and onPause, and refreshes the QR-code cache-time summary when that value changes. Each
 * time the activity pauses, CbpPreferences.reload() is called after the fragment has written its
 * edits.
 */
package org.dravenex.szmj.activity

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import app.settings.CbpPreferences
import org.s112.szmj.R

class SettingsActivity : SimpleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class SettingsFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_general, rootKey)

            // From API 23 (M) on, the checkbox for requesting permission to set system settings is
            // hidden; on older versions it stays visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val pref = findPreference<CheckBoxPreference>(getString(R.string.pref_key_enable_request_permission_to_set_system_settings))
                pref?.isVisible = false
            }
        }

        override fun onResume() {
            super.onResume()
            // Registering here and unregistering in onPause limits callbacks to while the fragment
            // is resumed, and drops the preferences' reference to this fragment when it leaves.
            preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String?) {
            if (key != null && key == getString(R.string.pref_key_qrcode_cache_time)) {
                val pref = findPreference<EditTextPreference>(key)
                if (pref != null) {
                    // The stored text is shown as minutes, e.g. a value of 30 gives "当前设置：30分钟";
                    // changes to any other key are ignored.
                    pref.summary = "当前设置：${pref.text}分钟"
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        CbpPreferences.reload()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
