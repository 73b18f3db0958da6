/*
 * Persists a list of LocalPath entries as a twice Base64-encoded JSON string under the "DOK"
 * default preference, and reads it back with an age limit. parseData loads the stored snapshot
 * into this instance but keeps its paths only while the snapshot is younger than the configured
 * expiry. isDataValid then checks that age again and that at least one path remains. saveData
 * writes a fresh snapshot stamped with the current time and leaves this instance unchanged.
 */
package org.dravenex.szmj.helper

import androidx.annotation.Keep
import androidx.preference.PreferenceManager
import app.common.DateUtils
import app.common.LinkUtils
import app.common.Logger
import app.util.PrefUtils
import com.google.gson.Gson
import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import java.util.Date

@Keep
data class LocalPathSource(
    var version: Int = 1,
    var savedTime: Long = Date().time,
    var submitTime: Long = 0L,
    val localPaths: MutableList<LocalPath> = mutableListOf(),
) {
    companion object {
        /**
         * Read from resources when the companion is first loaded, so MyApp.appContext must already
         * be set; the value is compared against whole hours.
         */
        private val LOCAL_DATA_EXPIRE_TIME =
            MyApp.appContext.resources.getInteger(R.integer.local_data_expire_time)
        const val MIN_PATH_LEFT_ON_REFRESH = 1
    }

    private fun addLocalPaths(paths: List<LocalPath>) {
        localPaths.addAll(paths)
    }

    private fun isTimeValid(): Boolean {
        val currentTime = Date().time
        // Integer division truncates to whole hours: 5 h 59 min since saving gives 5, so with a
        // limit of 5 the data stays valid until a full 6 hours have passed.
        val elapsed = (currentTime - savedTime) / 3600000
        Logger.print("LPS:1 elapsed = " + elapsed)
        return elapsed <= LOCAL_DATA_EXPIRE_TIME
    }

    fun isDataValid(): Boolean {
        Logger.print("LPS:2 localPaths.size = " + localPaths.size)
        return isTimeValid() && (localPaths.size >= 1)                          // MIN_PATH_LEFT_ON_REFRESH
    }

    fun parseData() {
        val validPathList = mutableListOf<LocalPath>()
        Logger.print("LocalPathSource: parseData...")
        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
        val dok = preferenceManager.getString("DOK", "") as String
        val DokString = LinkUtils.decodeBase64Twice(dok)
        // With an empty decoded string nothing is loaded, and the fields keep their constructed
        // values, including a savedTime of now.
        if (DokString.isEmpty()) return
        LinkUtils.fromJson(DokString, LocalPathSource::class.java)?.let {
            // Metadata is copied even when the snapshot has expired, so a later isDataValid call
            // also fails on age.
            this.version = it.version
            this.savedTime = it.savedTime
            this.submitTime = it.submitTime
            if (isTimeValid()) {
                Logger.print("LocalPathSource: 在时效内，保存到 localPath")
                // Entries with an empty url are dropped.
                validPathList.addAll(it.localPaths.filter { it.url.isNotEmpty() })
            } else {
                Logger.print("LocalPathSource: 超过时效，不保存")
            }
        }

        // Appends rather than replaces, so entries already in localPaths are kept.
        this.localPaths.addAll(validPathList.toList())
        Logger.print(
            "LocalPathSource: version = ${version}, saveTime = " +
                    "${DateUtils.formatMillis(savedTime, DateUtils.getDateTimeFormat())}," +
                    "localPaths = ${this.localPaths.joinToString {
                        it.url
                    }}"
        )
    }

    fun saveData(data: List<LocalPath>, submitTime: Long) {
        // A new instance stamps savedTime with the moment of saving, which restarts the expiry
        // clock.
        val dokData = LocalPathSource()
        dokData.addLocalPaths(data)
        dokData.submitTime = submitTime
        val dokJson = Gson().toJson(dokData)
        PrefUtils.putPrefDefault("DOK", LinkUtils.encodeBase64Twice(dokJson))
    }
}
