package org.dravenex.szmj.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.ActionBar

import java.io.File
import java.util.Date

import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.databinding.ActivitySzmjWebVersionBinding
import org.dravenex.szmj.notification.ui.base.BaseActivity

import app.download.event.DownloadEvent
import app.download.event.FileInfo
import app.download.event.fileInfo
import app.registry.Registry
import app.common.Logger
import app.file.FileStorage
import app.util.showAlertDialog
import app.util.showConfirmDialog
import app.util.showToast

import app.video.VideoEnabledWebChromeClient

/**
 * 网页版 WebView 宿主。
 *
 * <p>加载缓存目录下 `szmj_web/index.html` 注入刷新脚本后的副本，并在全屏视频播放时切换沉浸式模式。
 */
class SzmjWebVersionActivity : BaseActivity() {

    /** WebView 的视频播放包装器，负责全屏播放与进入/退出回调。 */
    private lateinit var videoEnabledWebChromeClient: VideoEnabledWebChromeClient

    /** 当前页面 title（由 WebChromeClient 回调更新）。 */
    var pageTitle: String = ""

    /** 页面是否加载完成（用于菜单“保存为 PDF”前置校验）。 */
    var pageLoaded: Boolean = false

    /** 标记是否允许交由手势切换 Toolbar（避免一次滑动多次切换）。 */
    private var toolbarToggleAllowed: Boolean = true

    /** 网页缓存文件。 */
    private val indexFile: File = File(MyApp.appContext.cacheDir.absolutePath + File.separator + "szmj_web", "index.html")
    /**
     * Rewritten copy of indexFile in the same cache folder; prepareBackupPage overwrites it on
     * every load, and it is the only file the WebView loads.
     */
    private val backupFile: File = File(MyApp.appContext.cacheDir.absolutePath + File.separator + "szmj_web", "index_bak.html")

    /** 外部传参：为 true 时退出本页即结束进程。 */
    private var exitFromHere: Boolean = true

    /**
     * The extra defaults to true, so an intent built without createIntent behaves as the
     * process-ending entry screen; validation always passes.
     */
    override fun checkArguments(): Boolean {
        exitFromHere = intent.getBooleanExtra("EXIT_FROM_HERE", true)
        return true
    }

    override fun onStorageReady() {

    }

    /**
     * Builds the toolbar, WebView settings, both clients, the download listener and the gesture
     * listener; the first page load happens later, from initListeners.
     */
    override fun initAfterCreate(savedInstanceState: Bundle?) {
        setSupportActionBar(binding.toolbar)
        if (!exitFromHere) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Configure WebView
        binding.webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = false
            }
            // 允许视频无需用户手势即可播放
            mediaPlaybackRequiresUserGesture = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            // 增强：数据库存储、文件访问等
            databaseEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            // 本地页的脚本不得读取其它文件或跨域访问
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageTitle = ""
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                Logger.print("SWVA: vw-onReceivedHttpError(), url = ${view?.url}, StatusCode= ${errorResponse?.statusCode}"
                    + ", errorResponse=${errorResponse?.reasonPhrase}, isForMainFrame = ${request?.isForMainFrame}")
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                val errorUrl: String = error?.url ?: ""
                Logger.error("SWVA: onReceivedSslError.....ErrorUrl=$errorUrl, errorPrimaryError=${error?.primaryError}")
                handler?.proceed()
            }

            // pageLoaded is cleared by reload and set here, so the PDF menu item stays refused
            // until a load finishes, is stopped, or the user goes back.
            override fun onPageFinished(view: WebView?, url: String?) {
                Logger.print("[2] onPageFinished.....URL=")
                super.onPageFinished(view, url)
                pageLoaded = true
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                return super.onRenderProcessGone(view, detail)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Any navigation with scheme js and authority webview (the refreshByAndroid() link
                // injected into the page) is consumed and turns into a fresh rewrite and reload of
                // the backup page instead of a real request.
                if (request != null) {
                    val uri = Uri.parse(request.url.toString())
                    if (uri.scheme == "js" && uri.authority == "webview") {
                        Logger.printTagged(logTag, "收到信息了。。。")
                        loadBackupPage()
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        val inflater: LayoutInflater = layoutInflater
        // Loading placeholder handed to the video client; it is inflated without a parent because
        // the client attaches it itself.
        val loadingView: View = inflater.inflate(R.layout.view_loading_video, null)
        videoEnabledWebChromeClient = object : VideoEnabledWebChromeClient(
            binding.nonVideoLayout,
            binding.fullscreenLayout,
            loadingView,
            binding.webView
        ) {

            // If the base poster lookup throws, the app launcher icon is decoded and used so video
            // elements still get a poster.
            override fun getDefaultVideoPoster(): Bitmap? {
                return try {
                    super.getDefaultVideoPoster()
                } catch (excp: Exception) {
                    Logger.error("TAG: getDefaultVideoPoster() --> ${excp.message}")
                    BitmapFactory.decodeResource(this@SzmjWebVersionActivity.resources, R.mipmap.ic_launcher)
                }
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                if (!message.isNullOrEmpty()) {
                    // Only these two exact alert texts mean no node is available; they show a
                    // blocking dialog whose confirmation exits the page, while every other
                    // non-empty alert becomes a toast and empty ones are dropped.
                    if (message == "没找到可用节点，请几分钟后再刷新重试。"
                        || message == "暂无可用节点，请稍后再试。") {
                        this@SzmjWebVersionActivity.showAlertDialog(
                            message = "没找到可用节点，请几分钟后再试。",
                            onConfirm = { exitWithDelay() })
                    } else {
                        this@SzmjWebVersionActivity.showToast(message)
                    }
                }
                // 已自行处理提示，通知网页继续执行脚本
                result.confirm()
                // Returning true after confirm() tells the WebView the alert was handled, so it
                // shows no dialog of its own and the page script resumes.
                return true
            }

            /**
             * 网页加载进度变化时会到这里来。
             * @param view WebView视图微件
             * @param loadingProgress 网页加载的百分比，从 0-100。
             */
            override fun onProgressChanged(view: WebView?, loadingProgress: Int) {
                Logger.error("loadingProgress=$loadingProgress")
                binding.progressBar.apply {
                    progress = loadingProgress
                    // The bar is hidden only at exactly 100; any lower value, including a new load
                    // starting at 0, shows it again.
                    visibility = if (loadingProgress == 100) {
                        android.view.View.GONE
                    } else {
                        android.view.View.VISIBLE
                    }
                }
                super.onProgressChanged(view, loadingProgress)
            }

            /**
             * 当前页面的标题。
             * 若标题形似 “XXXX | 网站名称”，截掉竖线|及之后的全部内容，并把文件名中的非法字符替换为下划线。
             * @param view WebView视图微件
             * @param title 该网页的标题内容。
             */
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                Logger.print("dispatchTitle()  当前文章标题: $title")
                pageTitle = title ?: ""
                // Text is trimmed only when a bar appears after the first character: a title
                // starting with "|" or without one is kept as received, unsanitised.
                val position = pageTitle.indexOf("|")
                if (position > 0) {
                    pageTitle = pageTitle.substring(0, position).trim()
                    // Each run of characters illegal in file names becomes one underscore, e.g.
                    // "A/B: C | Site" becomes "A/B: C" and then "A_B_ C".
                    pageTitle = pageTitle.replace("[/\\\\:*\"<>|]+".toRegex(), "_")
                    // Drops one trailing underscore, so "Report:" ends as "Report", but a title
                    // that is just "_" is kept rather than emptied.
                    if (pageTitle.endsWith("_") && pageTitle.length - 1 > 0) {
                        pageTitle = pageTitle.substring(0, pageTitle.length - 1)
                    }
                }
                Logger.print("dispatchTitle() 当前文章标题(修正)：$pageTitle")
            }
        }
        // The video client reports entering or leaving full-screen playback here, and
        // setFullscreen switches system bars and window flags to match.
        videoEnabledWebChromeClient.setOnToggledFullscreen(object : VideoEnabledWebChromeClient.ToggledFullscreenCallback {
            override fun toggledFullscreen(fullscreen: Boolean) {
                setFullscreen(fullscreen)
            }
        })
        binding.webView.webChromeClient = videoEnabledWebChromeClient

        // 下载监听
        binding.webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val fileInfo = FileInfo(url)
            // Every WebView download request is handed to the shared download path with only its
            // URL; user agent, content disposition, MIME type and length are not passed on.
            startDownloadFor(fileInfo)
        }

        // Handle swipe gestures for back and forward navigation
        binding.webView.setOnTouchListener { v, event ->
            if (v != null && event != null && v.isClickable) {
                // Only clickable views are tracked; the listener returns false except when it
                // toggles the toolbar, so the WebView still receives scrolls, taps and zoom.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        recordTouchStart(event)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Once set, moved stays true until the next recordTouchStart, because
                        // hasMoved ORs the previous value in.
                        moved = hasMoved(event)
                        currentY = event.getY()
                        // Distance is measured from pressY, which is reset after each toggle, so a
                        // second toggle needs another 150 px drag and is in any case blocked until
                        // ACTION_UP.
                        deltaY = Math.abs(pressY - currentY).toFloat()
                        val supportBar: ActionBar? = supportActionBar
                        // Dragging down more than 150 px shows a hidden toolbar; dragging up more
                        // than 150 px hides a visible one; other combinations leave it unchanged.
                        if (supportBar != null && deltaY > 150F && toolbarToggleAllowed) {
                            if (pressY < currentY && !supportBar.isShowing) {
                                setActionBarVisible(true)
                                supportBar.show()
                                recordTouchStart(event)
                                Logger.print("show=true")
                                toolbarToggleAllowed = false
                                // Consuming this MOVE keeps the WebView from scrolling on the same
                                // event that toggled the toolbar.
                                return@setOnTouchListener true
                            } else if (pressY > currentY && supportBar.isShowing) {
                                setActionBarVisible(false)
                                recordTouchStart(event)
                                Logger.print("show=false")
                                toolbarToggleAllowed = false
                                return@setOnTouchListener true
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Re-enables toolbar toggling for the next gesture before checking for a
                        // horizontal swipe.
                        toolbarToggleAllowed = true
                        val upX = event.x
                        val upY = event.y
                        val upTime = event.eventTime
                        val deltaX = Math.abs(pressX - upX)
                        val verticalDistance = Math.abs(pressY - upY)
                        // startTime is the press time or the time of the last toolbar toggle, so a
                        // swipe is timed from that point; e.g. press at x=50, release at x=200
                        // with 30 px vertical drift after 180 ms goes back.
                        val moveTime = upTime - startTime
                        // Swipe left to right for "backward" navigation
                        if (verticalDistance < 150 && pressX < upX && deltaX > 100 && moveTime < 220) {
                            // Swipe to the right
                            // Handle back navigation
                            navigateHistory(false)
                        }
                        // Swipe right to left for "forward" navigation
                        else if (verticalDistance < 150 && pressX > upX && deltaX > 100 && moveTime < 220) {
                            // Swipe to the left
                            // Handle forward navigation
                            navigateHistory(true)
                        }
                    }
                }
            }
            false
        }

    }

    /** 下载任务进度变化。 */
    override fun onDownloadUpdate(event: DownloadEvent) {
        // Acts only on APK downloads (suffix matched case-insensitively) while a pending file
        // exists, and only for the download whose URL matches it; install starts only if the
        // pending entry asked for auto-install.
        if (event.fileInfo.filePath.endsWith("apk", true) && pendingFileInfo != null) {
            if (event.fileInfo.downUrl != pendingFileInfo!!.downUrl) return
            if (pendingFileInfo!!.autoInstallApk) {
                Logger.print("-> installationApkFile.filePath = " + event.fileInfo.filePath)
                tryInstallFile(event.fileInfo.copy(autoInstallApk = true))
            }
        }
    }

    override fun initListeners() {
        // The first page load; the backup page is regenerated from indexFile each time rather than
        // reused.
        loadBackupPage()
    }

    /** 最近一次 MOVE 事件的纵坐标。 */
    private var currentY = 0f

    /** MOVE 时相对按下点的纵向距离。 */
    private var deltaY = 0f

    /** 按下时的坐标，用于判断是否发生移动。 */
    private var startX = 0f

    private var startY = 0f
    /**
     * Event time of the press (or of the last toolbar toggle), in milliseconds, used to time
     * horizontal swipes.
     */
    private var startTime: Long = 0

    /** 按下时的坐标，用于判断滑动方向与距离。 */
    private var pressX = 0f

    private var pressY = 0f

    /** 是否发生过移动事件。 */
    private var moved = false

    private val logTag = "SzmjWebVersionActivity"

    /** 延迟退出。 */
    private fun exitWithDelay() {
        // The download service is stopped only when this page is the exit point and the app
        // finished initialising; finishing then follows 200 ms later on the main looper.
        if (exitFromHere && MyApp.isInitialized) {
            stopDownloadService()
        }
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 200)
    }

    /** 创建并返回内容视图。 */
    override fun createContentView(): View {
        // The binding must exist before initAfterCreate and the lifecycle overrides touch
        // binding.webView.
        binding = ActivitySzmjWebVersionBinding.inflate(layoutInflater)
        return binding.root
    }

    private lateinit var binding: ActivitySzmjWebVersionBinding
    private var optionsMenu: Menu? = null

    companion object {
        /** 创建 Intent。 */
        fun createIntent(context: Context, exitFromHere: Boolean): Intent {
            val intent = Intent(context, SzmjWebVersionActivity::class.java)
            // The key must match the one read in checkArguments; passing false keeps the process
            // alive and shows the Up button.
            intent.putExtra("EXIT_FROM_HERE", exitFromHere)
            return intent
        }
    }

    /** 在 <nav 前注入刷新脚本，并把其后第一个 onClick 的内容替换为 refreshByAndroid()，结果写入备份页。 */
    private fun prepareBackupPage() {
        // Reads the whole cached page; this runs on the calling thread and fails if the file
        // disappears after the existence check in loadBackupPage.
        val content: String = indexFile.readText()
        val placeholderNav = content.indexOf("<nav")
        // Looks for the first exact, case-sensitive onClick=" attribute at or after <nav; if <nav
        // is absent the search starts at index 0.
        val placeholderA = content.indexOf("onClick=\"", placeholderNav)
        // End of the attribute value: the next double quote after the onClick=" prefix, so the
        // value itself must not contain one.
        val placeholderB = if (placeholderA > 0) content.indexOf("\"", placeholderA + "onClick=\"".length) else -1
        // If any marker is missing the page is copied unchanged, leaving no link that can trigger
        // the refresh path.
        if (placeholderNav == -1 || placeholderA == -1 || placeholderB == -1) {
            backupFile.writeText(content)
        } else {
            val headContent = content.substring(0, placeholderNav)
            val bootstrapScript: String = """
        <script type="text/javascript">
            function refreshByAndroid(){
                document.location = "js://webview?arg=${Date().time}";
            }
        </script>
    """.trimIndent()
            // Spans from <nav up to and including onClick=", so everything between them is kept
            // verbatim.
            val headerA = content.substring(placeholderNav, placeholderA + "onClick=\"".length)
            val onClickTag = "refreshByAndroid()"
            // Starts at the closing quote, so only the old handler text is replaced; e.g.
            // onClick="load(1)" becomes onClick="refreshByAndroid()".
            val footerB = content.substring(placeholderB)
            val finalContent = headContent + bootstrapScript + headerA + onClickTag + footerB
            // 写入备份页。
            backupFile.writeText(finalContent)
        }
    }

    /** 加载注入刷新脚本后的备份页；源文件缺失时提示并退出。 */
    private fun loadBackupPage() {
        // Without the cached source there is nothing to rewrite; the alert's confirmation leads to
        // a delayed exit, otherwise the page is rewritten and the copy loaded as a file URI.
        if (!indexFile.exists()) {
            showAlertDialog(
                message = "神州明见Web文件不存在或意外丢失！",
                onConfirm = { exitWithDelay() }
            )
            return
        }
        // 1.改造一下原型文件
        this.prepareBackupPage()
        // 2.加载改造后的备份页
        binding.webView.loadUrl(Uri.fromFile(backupFile).toString())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_szmj_web, menu)
        optionsMenu = menu
        // The tree-root item is offered only when FileStorage reports scoped storage.
        menu?.findItem(R.id.action_choose_tree_root)?.isVisible =
            FileStorage.isScopedStorage()
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // “退出”仅在 exitFromHere 为 true 时显示
        menu.findItem(R.id.action_exit)?.isVisible = exitFromHere
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is stopped, its cache cleared and destroyed after the activity's own
        // teardown; if this page is the exit point the whole process is then killed.
        if (binding.webView != null) {
            binding.webView.stopLoading()
            binding.webView.clearCache(true)
            binding.webView.destroy()
        }

        if (exitFromHere) {
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_choose_tree_root -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // On Q and later the pending flag is set before asking for a save location; on
                    // older versions the item does nothing but is still consumed.
                    treeRequestPending = true
                    requestSavePath()
                }
                return true
            }
            R.id.action_reload -> {
                // 重新加载网页
                pageLoaded = false
                binding.webView.reload()
                return true
            }
            R.id.action_stop_loading -> {
                // Stopping marks the page as loaded so a partially loaded page can still be
                // exported as PDF.
                pageLoaded = true
                binding.webView.stopLoading()
                return true
            }
            R.id.action_save_as_pdf -> {
                Logger.info(logTag, "加载完成度:$pageLoaded")
                if (!pageLoaded) {
                    showToast("请等待网页加载完毕后再保存。")
                    return true
                }
                saveAsPdf()
                return true
            }
            R.id.action_exit -> {
                showConfirmDialog(message = "确定要退出吗?", onConfirm = { exitWithDelay() })
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun createPrintAttributes(): PrintAttributes {
        val builder = PrintAttributes.Builder()
        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        // Colour output on ISO A5 paper; the print dialog starts from these attributes.
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5)
        return builder.build()
    }

    /**
     * 保存 WebView 为 PDF 文件。
     */
    private fun saveAsPdf() {
        // An empty title, e.g. before onReceivedTitle fires or after onPageStarted clears it,
        // falls back to a placeholder name for the document.
        val documentName = pageTitle.ifEmpty { "请自行输入文章标题" }
        val printAdapter = binding.webView.createPrintDocumentAdapter(documentName)
        val printJobName = "保存网页为PDF文件"
        // Printing is skipped when the base context is null; errors from the print manager are
        // only printed to the stack trace.
        val context: Context? = _context
        if (context != null) {
            val printManager = context.getSystemService(PRINT_SERVICE) as PrintManager
            try {
                printManager.print(printJobName, printAdapter, createPrintAttributes())
            } catch(e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 设置 ActionBar 显隐。 */
    private fun setActionBarVisible(isVisible: Boolean) {
        if (isVisible) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    /** 设置沉浸式模式（全屏），由视频全屏事件触发。 */
    private fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            val attrs = window.getAttributes()
            // Adds full-screen and keep-screen-on flags; leaving full screen clears both with a
            // mask, keeping every other window flag.
            attrs.flags = attrs.flags or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.setAttributes(attrs)
            binding.rootLayout.fitsSystemWindows = false
            // On R and later the insets controller hides the bars, which come back transiently on
            // a swipe; older versions use the legacy immersive-sticky UI flags on the root layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.window.setDecorFitsSystemWindows(false)
                window.insetsController?.let {
                    it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                @Suppress("DEPRECATION")
                binding.rootLayout.systemUiVisibility = option
            }
            supportActionBar?.hide()
        } else {
            val attrs = window.getAttributes()
            attrs.flags = attrs.flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON).inv()
            window.setAttributes(attrs)
            binding.rootLayout.fitsSystemWindows = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.window.setDecorFitsSystemWindows(true)
                window.insetsController?.let {
                    it.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                }
            } else {
                @Suppress("DEPRECATION")
                binding.rootLayout.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
            supportActionBar?.show()
        }
    }

    override fun onBackPressed() {
        // A full-screen video is closed first; only when the video client does not consume the
        // press does web history or exit handling run.
        if (::videoEnabledWebChromeClient.isInitialized && videoEnabledWebChromeClient.onBackPressed()) {
            return
        }
        if (binding.webView.canGoBack()) {
            pageLoaded = true
            binding.webView.goBack()
        } else {
            if (exitFromHere) {
                // The confirmation mentions how many supported registry entries exist, since
                // exiting cancels those downloads.
                val count: Int = Registry.instance.countSupportedEntries()
                var prompt = "真的要退出吗？"
                if (count > 0) {
                    prompt += "目前尚有 $count 个文件正在下载，如果退出将取消所有下载任务。"
                }
                showConfirmDialog(message = prompt, onConfirm = { exitWithDelay() })
            } else {
                finish()
            }
        }
    }

    private fun hasMoved(event: MotionEvent): Boolean {
        // True once the pointer has drifted more than 10 px on either axis from the press point,
        // or if movement was already recorded.
        return moved || Math.abs(event.x - startX) > 10 || Math.abs(event.y - startY) > 10
    }

    private fun navigateHistory(isForward: Boolean) {
        if (isForward) {
            if (binding.webView.canGoForward()) {
                binding.webView.goForward()
            } else {
                // Swipes with no history in that direction only show a toast.
                showToast("对不起， 您现在不能前进。", false)
            }
        } else {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                showToast("对不起， 您现在不能后退。", false)
            }
        }
    }

    /**
     * Resets both start and press points, the start time and the moved flag; called on ACTION_DOWN
     * and after every toolbar toggle.
     */
    private fun recordTouchStart(event: MotionEvent) {
        startX = event.getX()
        startY = event.getY()
        pressX = event.getX()
        pressY = event.getY()
        startTime = event.eventTime
        moved = false
    }

    override fun onPause() {
        Logger.print("onPause()....")
        super.onPause()
        // The WebView is paused after the activity so page timers and media follow the activity
        // lifecycle; onResume resumes it in the same way.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

}
