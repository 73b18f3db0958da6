/*
 * Loads a queue of link entries passed in through the intent into one WebView, treating each entry
 * as a channel and moving to the next when a page proves to be an error or the user asks to
 * switch. checkArguments fills urlQueue, initAfterCreate installs the WebView settings and
 * clients, and initListeners starts the first load through loadNextUrl. After each page finishes,
 * an injected script sends the page source and video play events back through the jsFunctions
 * bridge; onPageSource, isErrorTitle and checkErrorPage then decide whether to show an error page
 * and load the next entry. Touch gestures, link interception, menu actions and lifecycle hooks
 * share flags such as pageLoaded, timeoutPending, errorPageShown and needsHistoryClear. binding is
 * lateinit, so createContentView must run before anything that touches the views.
 */
package org.dravenex.szmj.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import app.video.VideoEnabledWebChromeClient
import app.common.LinkUtils
import app.common.DateUtils
import app.common.Logger
import app.common.MimeTypes
import app.common.StatisticsReporter
import app.common.SignUtils
import app.common.WebErrorHelper
import app.download.event.DownloadEvent
import app.download.event.FileInfo
import app.registry.Callback
import app.media.MediaDataStore
import app.media.TitleErrorKeywords
import org.jsoup.Jsoup
import org.s112.szmj.R
import org.dravenex.szmj.databinding.ActivityWebBinding
import org.dravenex.szmj.extend.VideoEnabledWebView
import org.dravenex.szmj.notification.ui.base.BaseActivity
import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import app.settings.CbpPreferences
import app.file.FileStorage
import app.file.StoragePaths
import app.util.loadWebPage
import app.util.showChoice
import app.util.showToast
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

class WebActivity : BaseActivity() {
    private lateinit var binding: ActivityWebBinding
    private var videoChromeClient: VideoEnabledWebChromeClient? = null
    private val logTag = "WebActivity"

    /**
     * Title from EXTRA_TITLE. It is shown in the toolbar and is the fallback prefix for generated
     * save names.
     */
    private var pageTitle: String = ""
    /**
     * Holds the latest page title, which updateSaveName rewrites into a file-name-safe form. It
     * names the PDF document and is passed to the player.
     */
    var videoName: String = ""
    /**
     * src from the last play event. A second play of the same src clears it after 800 ms instead
     * of replacing it.
     */
    var lastVideoSrc: String = ""
    var videoId: String = ""

    /**
     * The raw queue entry being shown, kept in its undecoded form; updateSaveName decodes it
     * before comparing.
     */
    private var currentUrl: String = ""
    /**
     * Touch-down point used only for the slop test in isMoved.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Gesture origin. Unlike downX/downY, it is reset after every toolbar toggle.
     */
    private var startX = 0f
    private var endX = 0f
    private var startY = 0f
    private var currentY = 0f
    private var deltaX = 0f
    private var deltaY = 0f
    /**
     * eventTime of the last recordTouchStart, in ms, used to time a fling on ACTION_UP.
     */
    private var startTime = 0L

    private var hasMoved = false
    /**
     * Consumed front-first by loadNextUrl. Entries are removed and never put back, so once it is
     * empty the next switch finishes the activity.
     */
    private var urlQueue = mutableListOf<String>()
    /**
     * Allows at most one toolbar toggle per gesture. It is cleared after a toggle and set again on
     * ACTION_UP.
     */
    private var toolbarToggleAllowed = true
    /**
     * Wall-clock ms of the last manual channel switch, used for the 5 s throttle.
     */
    private var lastSwitchTime = 0L
    /**
     * Selects the animation pair in initAnimations; only 0 and 1 assign anything.
     */
    private var animationType = 0
    private lateinit var showAnimation: Animation
    private lateinit var hiddenAnimation: Animation

    /**
     * Gates "save as PDF". It is set on page finish, back, stop, and when the network is down.
     */
    var pageLoaded = false
    /**
     * Set when a new queue entry starts loading, so onPageFinished drops the previous channel's
     * back history exactly once.
     */
    var needsHistoryClear = false
    /**
     * Raised by back navigation and lowered when progress reaches 100.
     */
    var backPressed = false
    private var keepScreenOn = false

    /**
     * Toolbar state as driven by gestures; onTouchEvent checks it together with
     * supportActionBar.isShowing.
     */
    private var toolbarHidden = false
    /**
     * True while the error page loaded by handleErrorTitle is shown. It makes back use
     * returnToRecentPage and makes onPageSource ignore reports.
     */
    private var errorPageShown = false
    /**
     * Suppresses showSource reports. It is reset to false on every page start, page finish and URL
     * override.
     */
    private var sourceIgnored = false

    var timeoutPending = false
    private var checkPathBeforeExit = false
    /**
     * At most one timer exists at a time, because startTimeout cancels the previous one first.
     */
    private var timeoutTimer: Timer? = null

    // ============================================================
    // 常量定义 - 魔法数字集中管理
    // ============================================================
    private val TIMEOUT_MS = 300000L          // 超时时间
    /**
     * Pixels in either axis before a touch counts as moved.
     */
    private val TOUCH_SLOP = 10.0f           // 移动容差
    private val SLIDE_THRESHOLD = 100.0f     // 滑动距离阈值
    /**
     * Maximum fling duration in ms, compared with the difference of MotionEvent eventTime values.
     */
    private val FLING_THRESHOLD = 220        // 甩动时间阈值
    private val REQUEST_SHARE_FILE = 6       // 分享文件的请求码
    private val REQUEST_SHARE_IMAGES = 2     // 分享图片的请求码
    private val SWITCH_PATH_INTERVAL_MS = 5000L  // 通道切换间隔(ms)
    private val SWITCH_PATH_DELAY_MS = 200L      // 切换通道前等待
    private val TOOLBAR_TOGGLE_THRESHOLD = 150.0f // 工具栏显示滑动阈值
    private val slideAnimationDuration = 600L

    /**
     * Both keyword groups must match, case-insensitively; findAnyOf returns null when no keyword
     * occurs. A text matching only one group is not an error.
     */
    private fun isErrorTitle(title: String): Boolean {
        Logger.print("PD[E4]: isErrorTitle >>> 网页标题：$title")
        val keywords = TitleErrorKeywords
        val hasPrimary = title.findAnyOf(keywords.getPrimaryKeywords(), ignoreCase = true) != null
        val hasSecondary = title.findAnyOf(keywords.getSecondaryKeywords(), ignoreCase = true) != null
        return hasPrimary && hasSecondary
    }

    // HTTP 错误暂不处理，交给 WebView 默认逻辑
    private fun handleHttpError(url: String, statusCode: Int, responseMessage: String): Boolean {
        return false
    }

    /**
     * The script sends the whole html innerHTML wrapped in head tags to showSource, then attaches
     * play and ended listeners to every video element. On play, an empty src falls back to the
     * first child's src, such as a source tag. It runs from onPageFinished, so only video elements
     * present at that moment get listeners.
     */
    private fun injectVideoScripts() {
        val script =
            "(function(){jsFunctions.showSource('<head>'+ document.getElementsByTagName('html')[0].innerHTML+'</head>');var videos = document.getElementsByTagName('video');var video;for(var i=0;i<videos.length;i++){video = videos[i];if (video != undefined) {video.addEventListener('play', function(){var _tsrc=this.src; if (_tsrc == null || _tsrc.length==0) {_tsrc =this.children[0].src;}jsFunctions.notifyVideoStart(this.id, _tsrc);});video.addEventListener('ended', function(){jsFunctions.notifyVideoEnd();});}}})()"
        binding.webView.loadUrl("javascript:$script")
    }

    /**
     * Deletes the WebView databases, the private "webview" directory and cacheDir. A failure while
     * deleting the databases is logged and does not stop the directory deletion.
     */
    private fun clearCaches() {
        try {
            deleteDatabase("webview.db")
            deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            Logger.errorThrowable(logTag, e)
        }

        val webViewCacheDir = getDir("webview", Context.MODE_PRIVATE)
        val fileStorage = FileStorage
        fileStorage.deleteFile(webViewCacheDir)
        cacheDir.let { fileStorage.deleteFile(it) }
    }

    /**
     * Detaches the WebView from its parent before stopping, blanking and destroying it. The
     * ViewGroup cast needs an attached WebView, so this can only run once.
     */
    private fun destroyWebView() {
        (binding.webView).let { webView->
            (webView.parent as ViewGroup).removeViewInLayout(webView)
            webView.stopLoading()
            webView.clearCache(true)
            webView.loadUrl("about:blank")
            webView.removeAllViews()
            webView.destroy()
        }

    }

    /**
     * When the injected error page is showing, this cancels the timer and jumps back past it with
     * returnToRecentPage; otherwise it takes one normal history step back.
     */
    private fun callGoBackOrReturn() = with(this@WebActivity) {
        if (errorPageShown) {
            stopTimeout()
            errorPageShown = false
            returnToRecentPage()
        } else {
            binding.webView.goBack()
        }
    }

    /**
     * Nothing happens unless handle is true. With toastOnly the error is only toasted; otherwise
     * html is loaded as is, or wrapped in the built-in template when isHtml is false. In both
     * cases the next queue entry loads 200 ms later.
     */
    private fun showErrorPage(code: Int, html: String, toastOnly: Boolean, handle: Boolean, isHtml: Boolean) {
        if (!handle) return
        if (!toastOnly) {
            var page = html
            if (!isHtml) {
                page = """
                    <html>
                        <head>
                            <title>遇到錯誤，正在處理中</title>
                            <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
                        </head>
                        <body>
                            <br /><br />
                            <p style="text-align:center">不可恢复的网络错误：<br/>$html
                            <br/>正在尝试切换通道，请稍后...
                            </p>
                        </body>
                    </html>
                """.trimIndent()
            }
            binding.webView.loadData(page, "text/html; charset=UTF-8", "utf-8")
        } else {
            showToast("遇到不可恢复的网络错误", false)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            callLoadNextUrl()
        }, 200L)
    }

    private fun callLoadNextUrl() {
        loadNextUrl()
    }

    /**
     * Each call pops the head of urlQueue, so with [a, b] the calls load a, then b, and the third
     * finishes the activity with a toast. It also flags the history clear, shows the progress bar,
     * applies keepScreenOn and arms the 300000 ms timer. A decoded entry starting with "http" is
     * loaded directly; any other entry is appended to a decoded base string.
     */
    private fun loadNextUrl() {
        val webView = binding.webView
        webView.stopLoading()

        if (urlQueue.size == 0) {
            showToast("已无可用通道可用，退出中...")
            this.finish()
            return
        }

        needsHistoryClear = true
        timeoutPending = false
        val urlToLoad = urlQueue.removeAt(0).also { this@WebActivity.currentUrl = it }

        binding.progressBar.visibility = View.VISIBLE
        webView.keepScreenOn = keepScreenOn
        startTimeout(TIMEOUT_MS)
        if (LinkUtils.decode(urlToLoad).startsWith("http")) {
            webView.loadWebPage(
                LinkUtils.decode("61cd77a282dd558e61c54e5b002aa375"),
                LinkUtils.decode(urlToLoad)
            )
        } else {
            webView.loadWebPage(
                LinkUtils.decode("61cd77a282dd558e61c54e5b002aa375"),
                LinkUtils.decode("9682e4ff7d490bf8c8a4ec46b6cff5a205671a49") + LinkUtils.decode(urlToLoad)
            )
        }

    }

    /**
     * Type 0 uses the XML slide animations. Type 1 uses 600 ms alpha fades. Any other value leaves
     * both lateinit fields unassigned, and reading them would throw.
     */
    private fun initAnimations() {
        animationType.let { type ->
            when (type) {
                0 -> {
                    showAnimation = AnimationUtils.loadAnimation(this, R.anim.top_down)
                    hiddenAnimation = AnimationUtils.loadAnimation(this, R.anim.top_up)
                }

                1 -> {
                    showAnimation = AlphaAnimation(0.3f, 1.0f)
                    hiddenAnimation = AlphaAnimation(0.6f, 1.0f)
                    showAnimation.duration = slideAnimationDuration
                    hiddenAnimation.duration = slideAnimationDuration
                }
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = pageTitle
        }

    }

    /**
     * Half the vertical dots per inch, so about half an inch of pull; with ydpi 420 the trigger
     * distance is 210 px.
     */
    private fun getRefreshDistance(): Float =
        SignUtils.getDisplayMetrics(this).ydpi / 2

    private fun setupRefreshDistance() {
        getRefreshDistance().toInt().let { distance ->
            binding.swipeRefresh.setDistanceToTriggerSync(distance)
        }
    }

    /**
     * History moves only when the WebView reports it can move; otherwise the user gets a toast.
     * Going back goes through callGoBackOrReturn so an error page is skipped.
     */
    private fun goForwardOrBack(isForward: Boolean) {
        if (isForward) {
            if (binding.webView.canGoForward()) {
                timeoutPending = false
                binding.webView.goForward()
            } else {
                showToast("对不起， 您现在不能前进。", true)
            }
        } else {
            if (binding.webView.canGoBack()) {
                timeoutPending = false
                callGoBackOrReturn()
            } else {
                showToast("对不起， 您现在不能后退。", true)
            }
        }
    }

    /**
     * JavaScript must stay enabled for the injected script and the bridge, and the bridge name
     * "jsFunctions" must match the name the script calls. LOAD_NO_CACHE makes every load go to the
     * network.
     */
    private fun setupWebViewSettings() {
        val settings = binding.webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        binding.webView.addJavascriptInterface(JsObject(), "jsFunctions")
    }

    private fun openImageFromView(url: String) {
        val intent = Intent("android.intent.action.VIEW").apply {
            addCategory("android.intent.category.DEFAULT")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setDataAndType(Uri.parse(url), "image/*")
        }
        startActivity(intent)
    }

    private fun handleUrlOverride(url: String): Boolean {
        Logger.print("wv 网页为: $url")
        sourceIgnored = false
        if (url.isNotEmpty()) {
            val position = url.lastIndexOf(".")
            if (position > 0) {
                val suffix = url.substring(position).lowercase(Locale.US)
                if (suffix.isEmpty()) return false
                when {
                    LinkUtils.supportedImageFormats.contains(suffix) -> {
                        this@WebActivity.runOnUiThread {
                            openImageFromView(url)
                        }
                        return true
                    }

                    LinkUtils.supportedVideoFormats.contains(suffix) -> {
                        onVideoDetected(url, suffix)
                        return true
                    }

                    LinkUtils.supportedMusicFormats.contains(suffix) -> {
                        onVideoDetected(url, suffix)
                        return true
                    }
                }
            }
            return false
        }
        return true
    }

    /**
     * Marks timeoutPending and blocks the calling thread for 200 ms. It stops the refresh spinner
     * and, when offline, sets pageLoaded so the PDF action is not held back. Returning false lets
     * the callers fall through to the default WebViewClient handling.
     */
    private fun handleLoadError(url: String?, errorCode: Int, error: String, isMainFrame: Boolean): Boolean {
        timeoutPending = true

        LinkUtils.sleepQuietly(200L)
        if (binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
        if (!StatisticsReporter.isNetworkAvailable()) pageLoaded = true
        return false
    }

    /**
     * Single-file picker that starts at the shared folder under the sdcard root. Its result
     * returns to onActivityResult under REQUEST_SHARE_FILE.
     */
    private fun showFilePicker() {
        val picker = ExFilePicker()
        picker.setCanChooseOnlyOneItem(true)
        picker.setNewFolderButtonDisabled(true)
        picker.setQuitButtonEnabled(true)
        val startPath = FileStorage.getSdcardRoot() + File.separator + StoragePaths.otherShareDir

        picker.setStartDirectory(startPath)
        picker.setUseFirstItemAsUpEnabled(true)
        picker.setChoiceType(ExFilePicker.ChoiceType.FILES)
        picker.start(this, REQUEST_SHARE_FILE)
    }


    /**
     * An empty name becomes pageTitle (or "无标题") plus a compact timestamp. Otherwise the text
     * before the first "|" is kept when that bar is not the first character, so "a:b | site"
     * becomes "a:b". Runs of / \ : * " < > | are then replaced with "_", giving "a_b", and one
     * trailing "_" is dropped. A name containing the decoded current entry is replaced by a
     * timestamp name. A blank cut returns early and skips the error-title check.
     */
    private fun updateSaveName() {
        val title = pageTitle.ifEmpty { "无标题" }
        if (videoName.isEmpty()) {
            videoName = title + "-" + DateUtils.formatNow(DateUtils.getCompactDateFormat())
        } else {
            val end = videoName.indexOf("|")
            if (end > 0) {
                videoName = videoName.substring(0, end)
                videoName = videoName.trim()
                if (videoName.isEmpty()) {
                    videoName = title + "-" + DateUtils.formatNow(DateUtils.getCompactDateFormat())
                    return
                }
            }
            videoName = videoName.replace(Regex("[/\\\\:*\"<>|]+"), "_")
            if (videoName.endsWith("_")) {
                videoName = videoName.substring(0, videoName.length - 1)
            }
            if (currentUrl.isNotEmpty() && videoName.contains(LinkUtils.decode(currentUrl))) {
                videoName = "无标题-" + DateUtils.formatNow(DateUtils.getCompactDateFormat())
            }
        }
        handleErrorTitle(videoName)
    }

    /**
     * Looks in the html for three hosts in order: the playback config pathUrl, the original URL's
     * host, then the current URL's host. The first match shows the error page with that host
     * masked, and showErrorPage then switches channel. When Uri.parse yields no host, the whole
     * URL string is searched instead.
     */
    private fun checkErrorPage(html: String) {
        val playConfig = MediaDataStore.getPlaybackConfig()
        playConfig?.pathUrl?.let { pathUrl ->
            if (html.contains(pathUrl)) {
                Logger.print("HTML: Found error= -101 \n  -->$pathUrl")
                showErrorPage(-101, maskHostInHtml(html, pathUrl), false, true, true)
                return
            }
        }
        val originalUrl = binding.webView.originalUrl ?: ""
        val originalHost = Uri.parse(originalUrl).host ?: originalUrl
        if (originalHost.isNotEmpty() && html.contains(originalHost, true)) {
            Logger.print("HTML: Found error= -102, originalHost = $originalHost")
            showErrorPage(-102, maskHostInHtml(html, originalHost), false, true, true)
            return
        }
        val pageUrl = binding.webView.url ?: ""
        val currentHost = Uri.parse(pageUrl).host ?: pageUrl
        if (currentHost.isNotEmpty() && html.contains(currentHost, true)) {
            Logger.print("HTML: Found error= -103, currentHost = $currentHost")
            showErrorPage(-103, maskHostInHtml(html, currentHost), false, true, true)
        }
    }

    /**
     * Acts only when the back list has an entry before the current one (currentIndex > 0). It then
     * sets errorPageShown so back navigation and onPageSource treat the page specially.
     */
    fun handleErrorTitle(htmlTitle: String) {
        if (isErrorTitle(htmlTitle)) {
            cancelPendingCheck()
            val page = binding.webView
            page.copyBackForwardList().run {
                if (currentIndex > 0) {
                    errorPageShown = true
                    injectErrorMessage(page, 0, htmlTitle)
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the JS bridge or timer threads.
     */
    fun injectErrorMessage(webView: WebView, code: Int, description: String) {
        runOnUiThread {
            WebErrorHelper.loadErrorPage(webView, code, description)
        }
    }

    private fun cancelPendingCheck() {
    }

    /**
     * Replaces any running timer. The task fires once after millis on the Timer's own thread, not
     * the UI thread, then drops the timer and clears timeoutPending.
     */
    private fun startTimeout(millis: Long) {
        if (timeoutTimer != null) {
            stopTimeout()
        }
        timeoutTimer = Timer().also { timer->
            timer.schedule(object : TimerTask() {
                override fun run() { // 连接超时
                    stopTimeout()
                    LinkUtils.sleepQuietly(200L)
                    if (timeoutPending) {
                        timeoutPending = false
                    }
                }
            }, millis)
        }
    }

    /**
     * Does nothing when no timer is set; the field is nulled so startTimeout sees no timer.
     */
    private fun stopTimeout() {
        timeoutTimer?.cancel()
        timeoutTimer?.purge()
        timeoutTimer = null
    }


    /**
     * Colour output on ISO A5 paper.
     */
    private fun createPdfAttributes(): PrintAttributes =
        PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A5)
            .build()

    /**
     * The document is named after videoName, or a prompt text when that is empty. Exceptions from
     * PrintManager.print are printed and not rethrown.
     */
    private fun printToPdf() {
        val adapter = binding.webView.createPrintDocumentAdapter(videoName.ifEmpty { "请自行输入文章标题" })
        _context?.let { context->
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            try {
                printManager.print("保存网页为PDF文件", adapter, createPdfAttributes())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each path becomes a FileProvider content URI, and the read grant flag lets the receiving app
     * open it. An empty list sends nothing.
     */
    private fun shareImages(urls: List<String>) {
        if (urls.isEmpty()) return
        val files = urls.map { path -> shareUri(File(path)) }

        Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files))
            type = "image/*"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }.let { intent ->
            startActivity(Intent.createChooser(intent, "分享图片到..."))
        }
    }

    // 分享给其它应用的文件经由 FileProvider 授权读取
    private fun shareUri(file: File): Uri = FileProvider.getUriForFile(this, "$packageName.fileProvider", file)

    /**
     * Only the first selected path is shared. Its MIME type comes from the text after the last
     * dot, so "/x/a.pdf" looks up "pdf", and an unknown type stops with a toast.
     */
    private fun shareFile(files: List<String>) {
        if (files.isEmpty()) return
        val path = files.get(0)
        val name = FileStorage.getFileName(path)
        val mimeType = MimeTypes.getMimeType(name.substringAfterLast('.'))
        if (mimeType.isEmpty()) {
            showToast("此文件不能分享。")
            return
        }
        File(path).let { target->
            val uri = shareUri(target)
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                type = mimeType
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }.let { intent ->
                startActivity(Intent.createChooser(intent, "分享到..."))
            }
        }
    }

    /**
     * Also calls the page's btmn_setenable with 0 when showing and 1 when hiding. Pull-to-refresh
     * is enabled only when the preference allows it and the toolbar is shown.
     */
    private fun setToolbarVisible(show: Boolean) {
        if (show) {
            binding.webView.loadUrl("javascript:btmn_setenable(0)")
            supportActionBar?.show()
        } else {
            binding.webView.loadUrl("javascript:btmn_setenable(1)")
            supportActionBar?.hide()
        }
        binding.swipeRefresh.isEnabled = CbpPreferences.isEnablePullRefreshInWebUi && show

    }

    /**
     * Called from the JS bridge, which runs off the UI thread, so the reset is posted to the main
     * looper. Nothing is recorded when the fullscreen preference is off or src is empty. A repeat
     * of the same src schedules lastVideoSrc to clear after 800 ms and keeps videoId.
     */
    private fun handleVideoStart(id: String?, src: String?) {
        Logger.print("_JavascriptInterface__ ==> GOT IT: notifyVideoStart():  id=$id, src=$src")
        if (!CbpPreferences.isEnableFullscreenVideoInWebUi) return
        if (src.isNullOrEmpty()) return
        if (lastVideoSrc == src) {
            Handler(mainLooper).postDelayed({
                lastVideoSrc = ""
            }, 800L)
            return
        }
        videoId = id.orEmpty()
        lastVideoSrc = src
    }



    /**
     * .m3u8 links play at once. Other media links ask whether to play or to download, and the
     * download runs only after the permission check.
     */
    private fun onVideoDetected(url: String, suffix: String) {
        if (suffix == ".m3u8") {
            playVideo(url)
        } else {
            showChoice(null,
                "侦测到视频或音频的链接，请问您要如何处理？",
                "播放", {
                    playVideo(url)
                },
                "下载", {
                    checkPermissionThen({ downloadFile(url) })
                }
            )
        }

    }

    /**
     * Mode 0 announces a switch, mode 1 shows message, and mode 2 announces the channel in use.
     * Modes 0 and 2 show nothing when there is no playback config.
     */
    private fun showPathToast(mode: Int, message: String = "", longDuration: Boolean = false) {
        runOnUiThread {
            when (mode) {
                0 -> {
                    val nextPath = MediaDataStore.getPlaybackConfig()
                    if (nextPath != null) {
                        showToast(
                            "...切换至通道 ${nextPath.formatPathId()}[${nextPath.label}]...",
                            false, false
                        )
                    }
                }

                1 -> showToast(message, longDuration)
                2 -> {
                    val nextPath = MediaDataStore.getPlaybackConfig()
                    if (nextPath != null) {
                        showToast(
                            "...使用通道 ${nextPath.formatPathId()}[${nextPath.label}]...",
                            false, false
                        )
                    }
                }
            }
        }
    }

    /**
     * Sticky until recordTouchStart resets hasMoved. A touch down at (100,100) moving to (105,112)
     * counts as moved, since 12 > 10.
     */
    private fun isMoved(event: MotionEvent): Boolean =
        hasMoved || abs(event.x - downX) > TOUCH_SLOP || abs(event.y - downY) > TOUCH_SLOP

    /**
     * Entering fullscreen sets the FULLSCREEN and KEEP_SCREEN_ON window flags, uses short-edge
     * cutout layout on API 28+, stops fitting system windows and hides the system bars and
     * toolbar. Leaving fullscreen reverses each step.
     */
    private fun setFullscreen(enable: Boolean) {
        if (enable) {
            window.attributes.apply {
                flags = flags or
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

                Build.VERSION.SDK_INT.let { apiLevel ->
                    if (apiLevel >= 28) {
                        layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                }
                // The flags change only takes effect once the LayoutParams are assigned back to
                // the window.
                window.attributes = this
            }

            // 关键：设置布局不遵守系统窗口
            binding.rootLayout.apply {

                fitsSystemWindows = false
            }
            // API 30+ hides the bars through the insets controller and lets a swipe show them
            // briefly; older versions use immersive-sticky systemUiVisibility flags.
            Build.VERSION.SDK_INT.let { apiLevel ->
                if (apiLevel >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false)
                    window.insetsController?.apply {
                        hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                        systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    binding.rootLayout.apply {
                        systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    }
                }
            }


            // 隐藏toolbar
            supportActionBar?.hide()
        } else {
            // Clears only these two flags and leaves the other window flags as they were.
            window.attributes.apply {
                flags = flags and
                        (WindowManager.LayoutParams.FLAG_FULLSCREEN or
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON).inv()
                window.attributes = this
            }
            binding.rootLayout.apply {
                fitsSystemWindows = true
            }
            Build.VERSION.SDK_INT.let { apiLevel ->
                if (apiLevel >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(true)
                    window.insetsController?.apply {
                        show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    }
                } else {
                    binding.rootLayout.apply {
                        systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    }
                }
            }
            supportActionBar?.show()
        }
    }

    /**
     * PlayerWebVideoActivity gets the current save name and the media URL, with PlayOriginalUrl
     * set to true.
     */
    private fun playVideo(url: String) {
        val intent = Intent(this@WebActivity, PlayerWebVideoActivity::class.java)
        intent.putExtra("VideoName", videoName)
        intent.putExtra("VideoUrl", url)
        intent.putExtra("PlayOriginalUrl", true)
        startActivity(intent)
    }

    /**
     * Logs the history from the current entry down to 0, then steps back min(2, currentIndex)
     * entries. At index 5 it lands on 3; at index 1 it lands on 0.
     */
    private fun returnToRecentPage() {
        val webView = binding.webView
        val history = webView.copyBackForwardList()
        for (i in history.currentIndex downTo 0) {
            val item = history.getItemAtIndex(i)
            Logger.print("returnToRecentRightPage[$i]: title = ${item.title}, url = ${item.url}, originalUrl = ${item.originalUrl}")
        }
        webView.goBackOrForward(-minOf(2, history.currentIndex))
    }

    /**
     * Pauses every video element in the page through JavaScript; the onPause and onResume hooks
     * call it.
     */
    fun pauseVideos() {
        val webView = binding.webView
        webView.loadUrl("javascript:var videos = document.getElementsByTagName('video');for(var i=0;i<videos.length;i++){videos[i].pause();}")
    }

    /**
     * Replaces the title, serialises the document again and swaps each exact-case occurrence of
     * hostname for "***".
     */
    private fun maskHostInHtml(html:String,hostname:String):String {
        val doc = Jsoup.parse(html)
        doc.title("网络错误2")
        val newhtml = doc.html()
        return newhtml.replace(hostname,"***")
    }

    inner class JsObject {
        @JavascriptInterface
        @Keep
        fun showSource(html: String?) {
            if (html != null && !sourceIgnored) {
                onPageSource(html)
            }
        }

        @JavascriptInterface
        @Keep
        fun notifyVideoEnd() {
            Logger.print("_JavascriptInterface__ ==> GOT IT: notifyVideoEnd()")
        }

        @JavascriptInterface
        @Keep
        fun notifyVideoStart(id: String?, src: String?) {
            handleVideoStart(id, src)
        }
    }

    /**
     * Skipped while the error page is shown. The keyword test runs on the page's whole visible
     * text, not only its title, and the host checks are posted to the UI thread.
     */
    fun onPageSource(html: String) {
        if (errorPageShown) return
        val text = Jsoup.parse(html).text()
        if (!isErrorTitle(text)) return
        this@WebActivity.runOnUiThread {
            checkErrorPage(html)
        }

    }

    /**
     * Back is ignored while a video is fullscreen, and finishes the activity when there is no
     * history. Otherwise it clears timeoutPending, marks the page as loaded and steps back.
     */
    override fun onBackPressed() {
        if (videoChromeClient?.let { client -> client.isFullscreen } == true) {
            return
        }
        val webView = binding.webView
        if (!webView.canGoBack()) {
            finish()
            return
        }
        backPressed = true
        timeoutPending = false
        pageLoaded = true
        callGoBackOrReturn()
        if (binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Landscape hides the toolbar and portrait shows it, matching the startup check in
     * setupListeners.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setToolbarVisible(false)
        } else {
            setToolbarVisible(true)
        }
    }

    /**
     * Returning true consumes the event, so the WebView does not see it. On MOVE, the toolbar
     * toggles once per gesture after 150 px of vertical travel, and the origin is then reset. On
     * UP, a fling needs under 150 px vertical, over 100 px horizontal and under 220 ms: a swipe
     * from x=100 to x=260 in 150 ms goes back, and the mirror swipe goes forward.
     */
    private fun onTouchEvent(v: View?, event: MotionEvent): Boolean {
        if (v == null || !v.isClickable) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                recordTouchStart(event)
            }

            MotionEvent.ACTION_MOVE -> {
                hasMoved = isMoved(event)
                currentY = event.y
                deltaY = abs(startY - currentY)

                if (deltaY <= TOOLBAR_TOGGLE_THRESHOLD || supportActionBar == null || !toolbarToggleAllowed)
                    return false

                return when {
                    // 下滑 + 隐藏状态 → 显示
                    startY < currentY && toolbarHidden && supportActionBar?.isShowing == false -> {
                        setToolbarVisible(true)
                        toolbarHidden = false
                        recordTouchStart(event)
                        Logger.print("show=true")
                        toolbarToggleAllowed = false
                        true
                    }
                    // 上滑 + 显示状态 → 隐藏
                    startY > currentY && !toolbarHidden && supportActionBar?.isShowing == true -> {
                        setToolbarVisible(false)
                        toolbarHidden = true
                        recordTouchStart(event)
                        Logger.print("show=false")
                        toolbarToggleAllowed = false
                        true
                    }
                    else -> false
                }
            }

            MotionEvent.ACTION_UP -> {
                toolbarToggleAllowed = true
                endX = event.x
                currentY = event.y
                val endTime = event.eventTime

                deltaX = abs(startX - endX)
                deltaY = abs(startY - currentY)
                val durationTime = endTime - startTime

                // 甩动判定
                if (deltaY < TOOLBAR_TOGGLE_THRESHOLD && deltaX > SLIDE_THRESHOLD && durationTime < FLING_THRESHOLD) {
                    when {
                        startX < endX -> goForwardOrBack(false)
                        startX > endX -> goForwardOrBack(true)
                        else -> return false
                    }
                    return true
                }
            }
        }

        return false
    }

    /**
     * Resets both the slop origin and the gesture origin, and the timing start.
     */
    private fun recordTouchStart(event: MotionEvent) {
        // 统一记录触点初始状态
        downX = event.x
        downY = event.y
        startX = event.x
        startY = event.y
        startTime = event.eventTime
        hasMoved = false
    }

    /**
     * Only url is used to download; the other listener values are logged.
     */
    private fun onDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
        Logger.infoWithTag(logTag, "下载的URL参量：\n1.$url\n2.$userAgent\n3.$contentDisposition\n4.$mimetype\n5. $contentLength")
        checkPermissionThen({ downloadFile(url) })
    }

    private fun downloadFile(url: String) {
        startDownloadFor(FileInfo(url))
    }

    /**
     * A pull-to-refresh resets videoName, timeoutPending and pageLoaded before reloading the page.
     */
    private fun setupListeners() {
        val activity = this@WebActivity
        binding.apply {
            swipeRefresh.setOnRefreshListener {
                activity.showToast("正在刷新，请稍候……", true)
                videoName = ""
                timeoutPending = false
                pageLoaded = false
                webView.reload()
            }
            swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light
            )

            swipeRefresh.isEnabled = CbpPreferences.isEnablePullRefreshInWebUi

            setupWebViewSettings()
            webView.webViewClient = object : WebViewClient() {
                // Clearing videoName lets the next title event rebuild the save name from scratch.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    sourceIgnored = false
                    videoName = ""
                    super.onPageStarted(view, url, favicon)
                }

                // The script is injected on every finished page. The timer and spinner stop here,
                // and back history is dropped once after a channel switch so back cannot return to
                // the previous channel.
                override fun onPageFinished(view: WebView?, url: String?) {
                    sourceIgnored = false
                    injectVideoScripts()
                    super.onPageFinished(view, url)
                    Logger.debugWithTag(logTag, "PRG: onPageFinished.....")
                    stopTimeout()
                    if (binding.swipeRefresh.isRefreshing) {
                        binding.swipeRefresh.isRefreshing = false
                    }
                    pageLoaded = true
                    if (needsHistoryClear) {
                        binding.webView.clearHistory()
                        needsHistoryClear = false
                    }
                }

                // On API 23 and up this deprecated overload returns at once, because the
                // request-based overload below handles errors there.
                override fun onReceivedError(view: WebView?, errorCode: Int, error: String?, failingUrl: String?) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return
                    }
                    val url = failingUrl.orEmpty()
                    val errorStr = error ?: "未知错误"
                    Logger.print("PD: vw-onReceivedError(<23).....ErrorCode=$errorCode, description=$error")
                    if (!handleLoadError(url, errorCode, errorStr, false)) {
                        super.onReceivedError(view, errorCode, error, failingUrl)
                    }
                }

                // Only main-frame responses reach handleHttpError; subresource failures are only
                // logged.
                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    val errorResponse = errorResponse ?: return
                    Logger.print("PD: vw-onReceivedHttpError(), " +
                            "url = ${view?.url}, StatusCode=${errorResponse.statusCode}")

                    request?.takeIf { it.isForMainFrame }?.let {
                        val url = view?.url.orEmpty()
                        val statusCode = errorResponse.statusCode
                        val message = errorResponse.reasonPhrase

                        if (!handleHttpError(url, statusCode, message)) {
                            super.onReceivedHttpError(view, request, errorResponse)
                        }
                    }
                }

                // Every SSL error cancels that load and stops the refresh spinner.
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, sslError: SslError?) {
                    if (binding.swipeRefresh.isRefreshing) {
                        binding.swipeRefresh.isRefreshing = false
                    }
                    handler?.cancel()
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return super.shouldOverrideUrlLoading(view, url)
                }

                // A null request becomes the string "null", which has no dot, so handleUrlOverride
                // lets the load proceed.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    Logger.verboseWithTag(activity.logTag, "shouldOverrideUrlLoading21 --> ${request?.url}")
                    return handleUrlOverride(request?.url.toString())
                }

                // A missing error code is reported as -99.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    Logger.print("PD: vw-onReceivedError(>=23), ErrorCode=${error?.errorCode}")
                    if (!handleLoadError(request?.url.toString(), error?.errorCode ?: -99, error?.description.toString(), request?.isForMainFrame == true)) {
                        super.onReceivedError(view, request, error)
                    }
                }

            }

            val loadingView = layoutInflater.inflate(R.layout.view_loading_video, null)
            videoChromeClient =
                object : VideoEnabledWebChromeClient(binding.contentLayout, binding.fullscreenLayout, loadingView, binding.webView) {

                    // The bar hides at 100 % and backPressed is lowered at the same moment.
                    override fun onProgressChanged(view: WebView?, loadingProgress: Int) {
                        Logger.debugWithTag(logTag,"PRG: loadingProgress=$loadingProgress")
                        binding.progressBar.progress = loadingProgress
                        binding.progressBar.visibility = if (loadingProgress == 100) View.GONE else View.VISIBLE
                        super.onProgressChanged(view, loadingProgress)
                        if (loadingProgress == 100) {
                            backPressed = false
                        }
                    }

                    // Each new title rebuilds videoName, and updateSaveName then runs the
                    // error-title check on it.
                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        super.onReceivedTitle(view, title)
                        videoName = title.orEmpty()
                        updateSaveName()
                    }
                }
            // Fullscreen video toggles the window through setFullscreen.
            videoChromeClient?.setFullscreenListener { enable->
                setFullscreen(enable)
            }
            binding.webView.webChromeClient = videoChromeClient

            webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                onDownload(url, userAgent, contentDisposition, mimetype, contentLength)
            }

            webView.setOnTouchListener { v, event ->
                return@setOnTouchListener onTouchEvent(v, event)
            }

            // A landscape start hides the toolbar right away, the same as a later rotation.
            if (!LinkUtils.isPortrait(activity)) {
                setToolbarVisible(false)
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_activity_web, menu)
        // The tree-root action is hidden below Android Q and only runs on Q and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            menu?.findItem(R.id.action_choose_tree_root)?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            when (item.itemId) {
                R.id.action_choose_tree_root -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        treeRequestPending = true
                        chooseTreeRoot()
                    }
                    return true
                }

                // Printing waits until pageLoaded is set, so a page still loading cannot be saved.
                R.id.action_save_as_pdf -> {
                    Logger.infoWithTag(logTag,"加载完成度:$pageLoaded")
                    if (!pageLoaded) {
                        showToast("请等待网页加载完毕后再保存。")
                        return true
                    }
                    printToPdf()
                    return true
                }

                // The picker opens from the callback's onStart; onStop shows a toast instead.
                R.id.action_share_others -> {
                    requestStoragePermission(
                        object : Callback {
                            override fun onStart() {
                                showFilePicker()
                            }

                            override fun onStop() {
                                this@WebActivity.showToast(
                                    "没有获取访问存储空间的权限，无法分享文件。"
                                )
                            }
                        }
                    )
                    return true
                }

                // Stops the load and marks it finished, so the PDF action becomes available.
                R.id.action_stop_loading -> {
                    binding.let { view->
                        if (view.swipeRefresh.isRefreshing) {
                            view.swipeRefresh.isRefreshing = false
                        }
                    }
                    timeoutPending = false
                    pageLoaded = true
                    stopTimeout()
                    binding.webView.stopLoading()
                    return true
                }

                R.id.action_switch_path -> {
                    val now = Date().time
                    val timeSpan = now - lastSwitchTime
                    // Throttled to one switch per 5 s; the next entry loads 200 ms after the
                    // toast.
                    if (timeSpan >= SWITCH_PATH_INTERVAL_MS) { //每5s 可以切换一次
                        showToast("更换通道中，请稍候...", false)
                        showPathToast(0)
                        lastSwitchTime = now

                        Handler(Looper.getMainLooper()).postDelayed({
                            loadNextUrl()
                        }, SWITCH_PATH_DELAY_MS)
                    } else {
                        // Rounds the wait up to whole seconds: 1200 ms after a switch gives (5000
                        // - 1200 + 999) / 1000 = 4 s.
                        val waitSeconds = (SWITCH_PATH_INTERVAL_MS - timeSpan + 999) / 1000
                        showToast(
                            String.format("切换通道的间隔必须大于5秒，请等待%d秒后再切换...", waitSeconds)
                        )
                    }
                    return true
                }

                else -> {}
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean = super.onPrepareOptionsMenu(menu)

    override fun onPause() {
        super.onPause()
        pauseVideos()
    }

    /**
     * Clearing lastVideoSrc makes the next play event count as new.
     */
    override fun onResume() {
        super.onResume()
        pauseVideos()
        lastVideoSrc = ""
    }

    /**
     * Stops the timer before the WebView is destroyed, and clears caches only after
     * destroyWebView.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimeout()
        destroyWebView()
        clearCaches()
    }

    override fun onStorageReady() {
    }

    override fun onDownloadUpdate(event: DownloadEvent) {
    }

    /**
     * Selected entries are rebuilt as result.path + name. An empty selection gives a toast; a
     * cancelled picker does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SHARE_IMAGES -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val urlList = mutableListOf<String>()
                    val result = ExFilePickerResult.getFromIntent(data)
                    if (result != null) {
                        urlList.addAll(result.names.map { name -> result.path + name })
                    }
                    if (urlList.size == 0) {
                        showToast("没有选中的文件！")
                        return
                    }
                    shareImages(urlList)
                }
            }

            REQUEST_SHARE_FILE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = ExFilePickerResult.getFromIntent(data)
                    val urlList = result?.names?.map { name -> result.path + name }
                    if (urlList.isNullOrEmpty()) {
                        showToast("没有选中的文件！")
                        return
                    }
                    shareFile(urlList)
                }
            }
        }
    }


    /**
     * Extras are read into the fields, and EXTRA_URLS is appended to the queue. It returns false
     * when no entry was given.
     */
    override fun checkArguments(): Boolean {
        pageTitle = intent?.getStringExtra("EXTRA_TITLE") ?: ""
        keepScreenOn = intent?.getBooleanExtra("EXTRA_KEEP_SCREEN_ON", false) ?: false
        checkPathBeforeExit = intent?.getBooleanExtra("EXTRA_CHECK_PATH_BEFORE_EXIT", false) ?: false
        intent?.getStringArrayListExtra("EXTRA_URLS")?.let {
            urlQueue.addAll(it)
        }
        return urlQueue.isNotEmpty()
    }

    override fun createContentView(): View {
        binding = ActivityWebBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * With no network it shows a toast, marks the page as loaded and finishes; otherwise it loads
     * the first queue entry.
     */
    override fun initListeners() {
        initAnimations()
        if (!StatisticsReporter.isNetworkAvailable()) {
            //没有网络，返回首页
            showToast("没有网络连接！退出中．．．")
            pageLoaded = true
            binding.webView.loadUrl("")
            finish()
        } else {
            loadNextUrl()
        }
    }

    /**
     * setupListeners installs the WebView settings, clients and touch handling, so it must run
     * before any page is loaded.
     */
    override fun initAfterCreate(savedInstanceState: Bundle?) {
        setupToolbar()
        setupRefreshDistance()
        setupListeners()
    }
}
