/*
 * Logging and connectivity helpers; report only writes a tagged log line and sends nothing.
 */
package app.common

import android.content.Context
import android.net.ConnectivityManager
import org.dravenex.szmj.MyApp

object StatisticsReporter {
    /**
     * How many update results a path source keeps in its record, as its log shows them.
     */
    const val MAX_UPDATE_RECORD = 10

    /**
     * Records a download of url in the log.
     */
    fun report(url: String) {
        Logger.printTagged("StatisticsReporter", "download: $url")
    }

    /**
     * True when the device has a connected network.
     */
    @Suppress("DEPRECATION")
    fun checkNetStatus(): Boolean {
        val manager = MyApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, as when no network is active, gives false instead of throwing;
        // each call reads the state anew.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkAvailable(): Boolean = checkNetStatus()
}
