/*
 * Hosts the home screen: a WebView page, a drawer menu, and the start of the app's data load. On
 * create it reads screen sizes into shared statics and wires the drawer and the page's chrome
 * client. It starts the view model's load unless the stored data is fresh, and looks up a browser
 * channel on a background thread. The load result and the channel can arrive in either order, and
 * both paths call offerUpdate, which acts only once both are present. The drawer's data group
 * stays disabled until the load reports true.
 */
package org.dravenex.szmj.activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.webkit.WebViewClient
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import app.common.ImageUtil
import app.common.Logger
import app.common.SignUtils
import app.download.event.DownloadEvent
import app.download.event.fileInfo
import app.media.MediaDataStore
import app.net.BridgePathManager
import app.net.ScanPurpose
import app.settings.CbpPreferences
import app.util.ToastUtil
import app.util.showToast
import com.example.android.uamp.OnLineAudioActivity
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.databinding.ActivityMainBinding
import org.dravenex.szmj.fragment.QrcodeFragment
import org.dravenex.szmj.notification.ui.base.BaseActivity
import org.s112.szmj.R

/**
 * The home screen: the page of the browser channel, the data load behind the lists, a drawer that
 * opens the other screens, and the update to a newer version that the data names.
 */
class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding
    var articleTitle: String = ""
    var isBackNavigating: Boolean = false

    /**
     * Scoped to this activity's viewModelStore, so the model outlives a configuration change.
     */
    private val viewModel by ViewModelLazy(
        MainActivityViewModel::class, { viewModelStore }, { MainActivityViewModel.Factory() }
    )
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private lateinit var chromeClient: MainActivityChromeClient
    private var pageLoadStart = 0L
    private var updateOffered = false

    override fun createContentView(): View {
        binding = ActivityMainBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun checkArguments(): Boolean = true

    override fun initAfterCreate(savedInstanceState: Bundle?) {
        // Written to companion fields on every create, so other screens can read them without this
        // activity. They read false and 0 until the first create.
        largeScreen = SignUtils.isLargeScreen(this)
        smallScreenOffset = resources.getDimensionPixelSize(R.dimen.thumbnail_large_height)
        largeScreenOffset = resources.getDimensionPixelSize(R.dimen.thumbnail_large_width)

        drawerToggle = ActionBarDrawerToggle(this, binding.drawerLayout, R.string.drawer_open, R.string.drawer_close)
        binding.drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val page = binding.appBarMain
        // The chrome client gets the loading view, both layouts and the web view, and it answers
        // first when back is pressed.
        chromeClient = MainActivityChromeClient(
            layoutInflater.inflate(R.layout.view_loading_video, null), this,
            page.nonVideoLayout, page.fullscreenLayout, page.webView
        )
        page.webView.settings.javaScriptEnabled = true
        page.webView.webViewClient = WebViewClient()
        page.webView.webChromeClient = chromeClient

        // Null or false disables the data group. Only true enables it and tries the update offer.
        viewModel.resultLiveData.observe(this, Observer { loaded ->
            binding.navigationView.menu.setGroupEnabled(R.id.group_data, loaded == true)
            if (loaded == true) offerUpdate()
        })
        if (MediaDataStore.needsRefresh()) {
            viewModel.loadSzzdData()
        } else {
            // Set directly on the main thread, so the observer above runs at once with true.
            viewModel.resultLiveData.value = true
        }
        loadChannelPage()
        // Set once both loads have started; neither has finished yet at this point.
        MyApp.isInitialized = true
    }

    override fun initListeners() {
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawers()
            openScreen(item.itemId)
            true
        }
    }

    override fun onStorageReady() {}

    /**
     * The new version's APK has downloaded: it is installed.
     */
    override fun onDownloadUpdate(event: DownloadEvent) {
        // With no pending file, nothing happens. A finished download installs only if its URL
        // equals the pending one's and the pending one asks for auto-install.
        val pending = pendingFileInfo ?: return
        if (pending.autoInstallApk && event.fileInfo.downUrl == pending.downUrl) {
            tryInstallFile(event.fileInfo)
        }
    }

    /**
     * Once the data and the channel are known, offers the newer version the data names, or
     * downloads it at once when the app updates itself.
     */
    private fun offerUpdate() {
        // Returns without setting updateOffered while the data or the channel is missing, so the
        // later of the two callers can still make the offer.
        val newApp = MediaDataStore.szzdData?.newapp ?: return
        val channel = MediaDataStore.playbackConfig ?: return
        // isNewerVersion throws for a version part past Int's range: no update is offered then.
        val isNewer = runCatching { ImageUtil.isNewerVersion(getString(R.string.version_name), newApp.version) }
        // updateOffered limits the offer to once per activity instance. getOrDefault turns a
        // thrown comparison into no update.
        if (updateOffered || !newApp.isValid() || isNewer.getOrDefault(false) != true) {
            return
        }
        updateOffered = true
        // The APK URL joins the channel's pathUrl and the app name with a slash: pathUrl P and
        // appname N give P/N.
        val download = { tryToDownloadInstall("${channel.pathUrl}/${newApp.appname}", newApp.appname) }
        // With auto-update on, the download starts at once. Otherwise a confirm dialog shows the
        // new version and its update text, and only its download button starts the download.
        if (CbpPreferences.isAutoUpdate) {
            download()
        } else {
            ToastUtil.showConfirmDialog(this, "发现新版本 ${newApp.version}\n${newApp.updateinfo}\n是否下载并安装？", "下载", download)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after state restore so the drawer icon matches whether the drawer is open.
        drawerToggle.syncState()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    private fun openScreen(itemId: Int) {
        when (itemId) {
            // Bookmarks gets the channel path, or / when no channel has been found yet.
            R.id.nav_bookmarks -> startActivity(
                Intent(this, BookmarksActivity::class.java).putExtra("path", MediaDataStore.playbackConfig?.pathUrl ?: "/")
            )
            R.id.nav_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            // The three list screens share REQUEST_SCREEN, so any of them can ask for a reload
            // through onActivityResult.
            R.id.nav_live_tv -> startActivityForResult(Intent(this, PlayerZb1Activity::class.java), REQUEST_SCREEN)
            R.id.nav_videos -> startActivityForResult(Intent(this, ZxyyActivity::class.java), REQUEST_SCREEN)
            R.id.nav_audio -> startActivityForResult(Intent(this, OnLineAudioActivity::class.java), REQUEST_SCREEN)
            R.id.nav_qrcode -> QrcodeFragment.newInstance().show(supportFragmentManager, "qrcode")
            R.id.nav_web_version -> startActivity(SzmjWebVersionActivity.createIntent(this, false))
        }
    }

    /**
     * A screen that finds no loaded data answers 6: the data is then loaded again.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, a cancel included, does nothing.
        if (requestCode == REQUEST_SCREEN && resultCode == RESULT_NO_DATA) {
            showToast("节目数据尚未加载，正在重新加载，请稍后再试。")
            viewModel.loadSzzdData()
        }
    }

    /**
     * Finds the browser channel off the main thread, keeps it for the lists and shows its page.
     */
    private fun loadChannelPage() {
        // getPathForPurpose runs on a new thread. Only the handling of its result returns to the
        // UI thread, where the views and the shared store are touched.
        Thread {
            val path = BridgePathManager.getInstance().getPathForPurpose(ScanPurpose.FOR_BROWSER)
            runOnUiThread {
                if (path == null) {
                    showToast("暂未找到可用的通道，请稍后再试。")
                } else {
                    // Stored before the page loads, so the bookmarks screen and offerUpdate can
                    // use it.
                    MediaDataStore.playbackConfig = path
                    binding.appBarMain.webView.loadUrl(path.pathUrl)
                    // Covers the case where the data finished first. Otherwise the load observer
                    // makes the offer later.
                    if (viewModel.resultLiveData.value == true) offerUpdate()
                }
            }
        }.start()
    }

    fun callDispatchTitle() {
        title = articleTitle
    }

    fun callStatsPageLoadSeconds(progress: Int) {
        // Only the first progress below 100 sets the start; later progress events leave it alone.
        if (pageLoadStart == 0L && progress < 100) pageLoadStart = SystemClock.elapsedRealtime()
    }

    fun callStatsPageLoadFinished() {
        // Elapsed milliseconds divided by 1000.0, so 2500 ms logs 2.5s. Resetting to 0 lets the
        // next page start a new measurement.
        Logger.print("page loaded in ${(SystemClock.elapsedRealtime() - pageLoadStart) / 1000.0}s")
        pageLoadStart = 0L
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val webView = binding.appBarMain.webView
        // The chrome client handles back first, and when it does nothing else runs. Next comes the
        // page's history, with isBackNavigating set. Only then does the activity's default back
        // run.
        when {
            chromeClient.onBackPressed() -> Unit
            webView.canGoBack() -> {
                isBackNavigating = true
                webView.goBack()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Cancels the view model's job on every destroy, a configuration change included.
        viewModel.cancelJob()
        super.onDestroy()
    }

    companion object {
        /**
         * A screen answers with this when it finds no data, and onActivityResult then reloads.
         */
        const val RESULT_NO_DATA = 6
        private const val REQUEST_SCREEN = 1

        private var largeScreen = false
        private var smallScreenOffset = 0
        private var largeScreenOffset = 0

        fun isLargeScreen(): Boolean = largeScreen

        /**
         * Height in px of a list thumbnail on large screens.
         */
        fun getSmallScreenOffset(): Int = smallScreenOffset

        /**
         * Width in px of a list thumbnail on large screens.
         */
        fun getLargeScreenOffset(): Int = largeScreenOffset
    }
}
