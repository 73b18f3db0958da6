/*
 * WebChromeClient for MainActivity that adds fullscreen-video handling from its base class,
 * mirrors page titles and load progress into the activity, and reports load statistics. At 100%
 * progress it hides the progress bar, reports that the load finished and clears the activity's
 * back-navigation flag.
 */
package org.dravenex.szmj.activity

import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import app.video.VideoEnabledWebChromeClient
import org.dravenex.szmj.extend.VideoEnabledWebView

class MainActivityChromeClient(videoLayout: View,
                               private val activity: MainActivity,
                               activityNormalLayout: LinearLayoutCompat,
                               webViewPlaceholder: RelativeLayout,
                               webView: VideoEnabledWebView?
                               ) : VideoEnabledWebChromeClient(activityNormalLayout, webViewPlaceholder, videoLayout, webView!!) {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)

        activity.articleTitle = title?:""
        activity.callDispatchTitle()
    }

    /**** 加载进度控制 */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Reported on every progress change, before the UI updates.
        activity.callStatsPageLoadSeconds(newProgress)

        activity.binding.appBarMain.progressBar.progress = newProgress
        // For example, 40 shows the bar at 40 and 100 hides it.
        activity.binding.appBarMain.progressBar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE

        super.onProgressChanged(view, newProgress)

        if (newProgress == 100) {

            activity.callStatsPageLoadFinished()

            // Reset only once loading completes, so the flag spans the whole load that back
            // navigation started.
            activity.isBackNavigating = false
        }
    }
}
