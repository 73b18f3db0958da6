/*
 * Downloads a JSON data file with one shared OkHttpClient, parses it into SzzdData, fills its
 * defaults and publishes it to MediaDataStore. The network read runs on Dispatchers.IO, and the
 * store is written only after a successful parse.
 */
package app.common

import androidx.preference.PreferenceManager
import app.media.MediaDataStore
import app.state.LoadState
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.bean.szzd.SzzdData
import org.s112.szmj.R

object AppRepository {
    /**
     * by lazy is synchronized by default, so concurrent first calls still build a single client;
     * connect and read timeouts are both 30 seconds.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The one client of the app, shared with Glide.
     */
    fun createClient(): OkHttpClient = client

    /**
     * Downloads the data file behind the radio, TV, audio and video lists and hands it to
     * MediaDataStore. False when it cannot be fetched or read; the store is then left as it was.
     */
    suspend fun refreshSzzdData(): Boolean {
        // Every failure comes back as null, so the elvis returns false before the store or
        // loadState is touched.
        val data = withContext(Dispatchers.IO) { fetchSzzdData() } ?: return false
        with(SzzdData) { data.applyDefaults() }
        MediaDataStore.setSzzdData(data)
        // Set only after setSzzdData, and never on the failure path.
        MediaDataStore.loadState = LoadState.LOADED
        return true
    }

    private fun fetchSzzdData(): SzzdData? =
        try {
            val context = MyApp.appContext
            // The URL comes from default SharedPreferences under the configured key and falls back
            // to the string resource when no value is stored.
            val url = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pref_key_szzd_data_url), context.getString(R.string.szzd_data_url)
            )!!
            // use closes the response on every path, and a non-2xx status yields null.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) LinkUtils.fromJson(response.body()?.string(), SzzdData::class.java) else null
            }
        } catch (e: Exception) {
            Logger.errorThrowable("AppRepository", e)
            null
        }
}
