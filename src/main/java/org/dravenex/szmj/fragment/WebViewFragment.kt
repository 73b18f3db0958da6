/*
 * Shows a page inside a WebView by joining a page path to a channel base URL that a background
 * thread fetches. It switches to a fresh channel when loading times out, hits certain network
 * errors, or lands on a page whose title and text look like an error. Control runs from
 * onViewCreated through prepareToSwitchPath and fetchPathInBackground to loadPageOnUi. WebView
 * callbacks, a one-second timer and a JavaScript bridge then feed failures back into
 * dispatchSwitchAction on the UI thread, sharing the flags isGettingPath, skipNextReload and
 * shouldReturnToRecentPage across threads. A menu toggles a bookmark saved on a worker thread.
 */
package org.dravenex.szmj.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import java.util.Timer
import java.util.TimerTask

import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.activity.BookmarksActivity
import org.dravenex.szmj.databinding.FragmentWebViewBinding
import org.dravenex.szmj.extend.VideoEnabledWebView

import app.net.PathResult
import app.net.ScanPurpose
import app.net.BridgePathManager

import app.common.StatisticsReporter
import app.common.LinkUtils
import app.common.DateUtils
import app.common.ProtocolUtils
import app.common.Logger
import app.common.WebErrorHelper

import app.util.ToastUtil
import app.util.WebViewUtils

import app.media.MediaDataStore
import app.media.TitleErrorKeywords

import app.model.Bookmark

import app.store.BookmarkData
import app.store.DatabaseHandler

import app.settings.CbpPreferences

import app.video.VideoEnabledWebChromeClient

import org.jsoup.Jsoup

/**
 * Meant to be created through newInstance, whose argument keys onCreate reads back; without
 * arguments pageId stays uninitialized and the first WebViewClient callback that reads it throws.
 */
class WebViewFragment : Fragment() {
    companion object {
        /**
         * A bookmarkID of 0 marks a page that is not bookmarked yet; onPageStarted shows the solid
         * bookmark icon only for a nonzero ID on the first page.
         */
        fun newInstance(
            pageId: String,
            bookmarkID: Long = 0L,
            category: Int = 0,
        ): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("pageID", pageId)
            args.putLong("bookmarkID", bookmarkID)
            args.putInt("category", category)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onCreateView; every other method reaches the WebView, progress bar, loading
     * overlay and root layout through it.
     */
    private lateinit var binding: FragmentWebViewBinding
    /**
     * Starts as the page ID argument; onPageStarted clears it once navigation moves past the first
     * page, and saveOrRemoveBookmark rewrites it from the current URL before inserting.
     */
    private lateinit var pageId: String

    /**
     * Set from onReceivedTitle and normalized by fixTitle; while it is empty toggleBookmark
     * refuses to save.
     */
    private var pageTitle = ""
    /**
     * Set when an error title is seen with history behind it; handleBack then jumps back past the
     * error page instead of one step, and checkHtmlError ignores incoming HTML while it is set.
     */
    private var shouldReturnToRecentPage = false

    /**
     * Last progress reported by onProgressChanged, 0..100; the timeout timer reads it from its own
     * thread and startTimeoutTimer resets it to 0.
     */
    var loadingProgress = 0
    /**
     * Counts calls to handleUrl, that is, link navigations; while it is still 0 onPageStarted ties
     * the bookmark icon to the bookmarkID argument.
     */
    private var loadingTimes = 0

    private val logTag = "WebViewFragment"

    private var currentUrl = ""
    private var timer: Timer? = null
    /**
     * Counts every timer tick toward the overall timeout.
     */
    private var elapsedSeconds = 0
    /**
     * Counts consecutive ticks with progress in 0..30 and drops back to 0 when progress leaves
     * that range.
     */
    private var timerSeconds = 0

    private var bookmarkId: Long = 0L
    private var category: Int = 0
    private var bookmarkMenuItem: MenuItem? = null
    private var isBookmarked = false
    private var videoChromeClient: VideoEnabledWebChromeClient? = null

    /**
     * Written by the UI thread and by the fetch thread, hence volatile; true while a channel fetch
     * is in flight so prepareToSwitchPath and switchPath do not start another.
     */
    @Volatile
    private var isGettingPath = false
    /**
     * Raised by handleOnReceiveError before it starts a switch so that a timeout reaching
     * handleTimeout only stops the timer instead of switching a second time; handleTimeout
     * consumes it.
     */
    private var skipNextReload = false
    /**
     * Set when a load error arrives while StatisticsReporter reports no network.
     */
    private var networkUnavailable = false

    /**
     * onReceivedTitle records a title only while this is false.
     */
    private var isPageLoading = false
    /**
     * Filled by notifyVideoStart: videoSrc holds the last reported stream URL and baseUrl the id
     * of the playing video element.
     */
    var videoSrc = ""
    var baseUrl = ""

    /**
     * Channel whose pathUrl is the base of every loaded URL; seeded from
     * MediaDataStore.playbackConfig and replaced after each successful fetch, which also writes it
     * back to the store.
     */
    private var currentChannel: PathResult? = null
    /**
     * Path appended to the channel base in loadPageOnUi; it keeps the original argument even after
     * pageId is cleared or rewritten.
     */
    private var pagePath = ""
    /**
     * Selects the "using channel" toast for the first fetch and the "switched to channel" toast
     * for every later one.
     */
    private var firstPathFetch = true

    // Listener接口，用于通知书签变化
    interface BookmarkListener {
        /**
         * action is "add" with the stored ID filled in, or "remove" with only bookmarkId set; it
         * is called from the bookmark worker thread, not the UI thread.
         */
        fun onBookmarkChanged(
            bookmark: Bookmark,
            action: String,
        )
    }

    private var bookmarkListener: BookmarkListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading the shared store here means a fragment created after an earlier switch starts
        // from that newer channel.
        currentChannel = MediaDataStore.playbackConfig

        // Reading arguments before any view exists ensures pageId is set before setupWebView
        // installs callbacks that read it.
        arguments?.let {
            pageId = it.getString("pageID") ?: ""
            pagePath = pageId // 直接使用原始页面 ID
            bookmarkId = it.getLong("bookmarkID")
            category = it.getInt("category")
        }
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        inflater.inflate(R.menu.menu_fragment_bookmark, menu)
        // Kept so the WebViewClient and bookmark code can swap the icon later; it stays null until
        // the menu is built, which the null-safe calls elsewhere tolerate.
        bookmarkMenuItem = menu.findItem(R.id.action_bookmark)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentWebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Stops the timer first so a tick cannot reach handleTimeout against a WebView being torn
     * down; the WebView is then stopped, emptied, destroyed and detached from its container.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimeoutTimer()
        binding.webView.apply {
            stopLoading()
            webChromeClient = null
            tag = null
            clearHistory()
            removeAllViews()
            destroy()
        }
        binding.container.removeView(binding.webView)
    }

    /**
     * Each handled item returns true to consume the event; unknown items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_bookmark -> {
                toggleBookmark()
                true
            }
            R.id.action_stop_loading -> {
                stopTimeoutTimer()
                binding.webView.stopLoading()
                true
            }
            R.id.action_switch_path -> {
                switchPath()
                true
            }
            R.id.action_undo -> {
                // Going back stops the timer because a history page is not loaded through
                // loadPageOnUi, so no new countdown is started for it and the old one would
                // otherwise keep running.
                if (binding.webView.canGoBack()) {
                    stopTimeoutTimer()
                    binding.webView.goBack()
                } else {
                    activity?.let {
                        ToastUtil.showToast(
                            it,
                            "已经是第一页，无法回到上一页。",
                        )
                    }
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    /**
     * Restoring saved state before setupWebView brings back history, but prepareToSwitchPath then
     * fetches a channel and loadPageOnUi clears history and reloads pagePath.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            binding.webView.restoreState(it)
        }
        setupWebView()
        prepareToSwitchPath()
    }

    override fun onPause() {
        super.onPause()
        // Forwarding pause lets the WebView suspend its own processing together with the fragment.
        binding.webView.onPause()
    }

    override fun onResume() {
        binding.webView.onResume()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onViewCreated restore the back/forward list after recreation.
        binding.webView.saveState(outState)
    }

    /**
     * Builds the whole WebView pipeline: settings, the jsFunctions bridge that injectVideoScript
     * calls into, a WebViewClient that routes load errors into channel switching, and a chrome
     * client that drives progress, title checks and fullscreen video.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        WebView.setWebContentsDebuggingEnabled(true)
        binding.webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            @Suppress("DEPRECATION")
            allowFileAccess = true
            domStorageEnabled = true
            // LOAD_CACHE_ELSE_NETWORK serves any cached copy even when stale and goes to the
            // network only on a cache miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
        // The name jsFunctions must match the object the injected script calls; methods on the
        // bridge run on a WebView background thread, not the UI thread.
        binding.webView.addJavascriptInterface(JsObject(requireContext()), "jsFunctions")
        binding.webView.webViewClient =
            object : WebViewClient() {
                @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String,
                ): Boolean {
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest?,
                ): Boolean {
                    // Returns handleUrl's result, which is always false, so the WebView loads
                    // every link itself.
                    Log.d(logTag, "shouldOverrideUrlLoading21 --> ${request?.url}")
                    return handleUrl(request?.url.toString())
                }

                // Counts navigations so onPageStarted can tell the first load from later ones, and
                // resets the bookmark icon to the outline once a second navigation happens.
                private fun handleUrl(url: String): Boolean {
                    Logger.print("WebViewFragment: handleUrl = url")
                    isPageLoading = false
                    loadingTimes++
                    if (loadingTimes > 1) {
                        bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_border_white)
                    }
                    return false // 表示不拦截，让 WebView 正常处理
                }

                override fun onPageStarted(
                    view: WebView,
                    url: String?,
                    favicon: Bitmap?,
                ) {
                    super.onPageStarted(view, url, favicon)
                    isPageLoading = false
                    Logger.printTagged(logTag, "onPageStarted url -> $url")
                    currentUrl = url ?: ""
                    Logger.debugWithTag(logTag, "loadingTimes -> $loadingTimes")
                    // For the first page with a pageId of at most four characters, bookmark state
                    // comes from the bookmarkID argument; for example pageId "1234" with
                    // bookmarkID 7 shows the solid icon, while bookmarkID 0 shows the outline.
                    if (loadingTimes <= 0 && pageId.length <= 4) {
                        if (bookmarkId == 0L) {
                            bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_border_white)
                            isBookmarked = false
                        } else {
                            bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_solid)
                            isBookmarked = true
                        }
                        return
                    }

                    // Any later page counts as not bookmarked; saveOrRemoveBookmark derives a
                    // fresh pageId from currentUrl when the user saves it.
                    pageId = ""
                    isBookmarked = false
                }

                override fun onPageFinished(
                    view: WebView,
                    url: String?,
                ) {
                    super.onPageFinished(view, url)
                    isPageLoading = false
                    // Once the page finishes, its markup and video hooks are injected and the
                    // timer stops, so a finished page no longer counts toward the timeout.
                    injectVideoScript()
                    stopTimeoutTimer()
                }

                // 适用于 Android 6.0 以下版本
                @Suppress("DEPRECATION")
                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?,
                ) {
                    // On API 23 and later the WebResourceRequest overload handles errors, and its
                    // superclass call can reach this one for main-frame errors, so returning early
                    // avoids handling the same error twice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return
                    }
                    Logger.print("PD: vw-onReceivedError(<23).....ErrorCode=$errorCode, description=$description")
                    val handled = handleOnReceiveError(failingUrl ?: "", errorCode, description ?: "未知错误", false)
                    if (!handled) {
                        super.onReceivedError(view, errorCode, description, failingUrl)
                    }
                }

                // 适用于 Android 6.0 及更高版本（处理错误）
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    Logger.print("PD[E11]: vw-onReceivedError(>=23), ErrorCode=${error?.errorCode}, description=${error?.description}, isForMainFrame = ${request?.isForMainFrame}")

                    // A missing error code becomes -99, and only main-frame requests can trigger
                    // the name-resolution switch.
                    val handled =
                        handleOnReceiveError(
                            request?.url.toString(),
                            error?.errorCode ?: -99,
                            error?.description.toString(),
                            request?.isForMainFrame == true,
                        )
                    if (!handled) {
                        super.onReceivedError(view, request, error)
                    }
                }

                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler?,
                    error: SslError?,
                ) {
                    Logger.print("onReceivedSslError.....${error?.primaryError}, info=$error")
                    // Cancelling refuses every certificate error, so the affected page or resource
                    // fails to load instead of proceeding.
                    handler?.cancel()
                }

                // 处理 HTTP 错误
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?,
                ) {
                    Logger.print("PD[E21]: vw-onReceivedHttpError(), url = ${view?.url}, StatusCode= ${errorResponse?.statusCode}, errorResponse=${errorResponse?.reasonPhrase}, isForMainFrame = ${request?.isForMainFrame}")
                    // Only main-frame HTTP errors are passed on, and handleHttpError returns
                    // false, so the default handling always follows.
                    if (request?.isForMainFrame == true) {
                        val handled =
                            handleHttpError(
                                view?.url ?: "",
                                errorResponse?.statusCode ?: -1,
                                errorResponse?.reasonPhrase ?: "未知错误",
                            )
                        if (!handled) {
                            super.onReceivedHttpError(view, request, errorResponse)
                        }
                    }
                }

                // Returns true only when it has started a channel switch. skipNextReload is raised
                // up front so a timeout reaching handleTimeout meanwhile does not switch as well,
                // and the 200 ms sleep blocks the callback thread before the network check.
                private fun handleOnReceiveError(
                    url: String,
                    errorCode: Int,
                    description: String,
                    isForMainFrame: Boolean,
                ): Boolean {
                    skipNextReload = true
                    ProtocolUtils.sleepQuietly(200L)

                    // 网络不正常时不切换通道
                    if (!StatisticsReporter.checkNetStatus()) {
                        // Returning here leaves skipNextReload raised, so the next timeout is
                        // consumed instead of switching while the device is offline.
                        networkUnavailable = true
                        return false
                    }

                    val patternSpecial = """(?i)net::ERR(OR)?_NAME_NOT_RESOLVED""".toRegex()
                    if (description.contains(patternSpecial) &&
                        """http[s]?://([a-zA-Z0-9]+\.){2,3}([a-zA-Z0-9]+)/\w{4,8}\?[a-z0-9]+""".toRegex().matches(url) &&
                        isForMainFrame
                    ) {
                        Logger.print("handleOnReceiveError >>> 网页提示出现错误：$errorCode - $description，切换通道【11】...")
                        dispatchOnReceiveError(url, errorCode, description)
                        return true
                    }
                    // Matches ERR_ or ERROR_ followed by TTL or CONNECTION_RESET, ignoring case,
                    // for any frame including subresources; e.g. "net::ERR_CONNECTION_RESET"
                    // switches.
                    val pattern = Regex("""(?i)net::ERR(OR)?_(TTL|CONNECTION_RESET)""")
                    if (description.contains(pattern)) {
                        Logger.print("handleOnReceiveError >>> 网页提示出现错误：$errorCode - $description，切换通道【12】...")
                        dispatchOnReceiveError(url, errorCode, description)
                        return true
                    }
                    // No switch was started for this error, so a later timeout still switches
                    skipNextReload = false
                    return false
                }
            }

        val inflater = layoutInflater
        val loadingView = inflater.inflate(R.layout.view_loading_video, null)

        videoChromeClient =
            object : VideoEnabledWebChromeClient(
                binding.container,
                binding.fullscreenLayout,
                loadingView,
                binding.webView,
            ) {
                // Feeds loadingProgress, which the timeout timer polls, and hides the progress bar
                // only at exactly 100.
                override fun onProgressChanged(
                    view: WebView,
                    progress: Int,
                ) {
                    Logger.errorWithTag(logTag, "PRG: loadingProgress=$progress")
                    loadingProgress = progress
                    binding.progressBar.progress = progress
                    binding.progressBar.visibility = if (progress == 100) View.GONE else View.VISIBLE
                    super.onProgressChanged(view, progress)
                }

                // Each accepted title goes through fixTitle, which normalizes it and then checks
                // it for error keywords.
                override fun onReceivedTitle(
                    view: WebView?,
                    title: String?,
                ) {
                    super.onReceivedTitle(view, title)
                    title?.let {
                        if (!isPageLoading) {
                            Logger.print("onReceivedTitle >>> 网页标题：$it")
                            pageTitle = it
                            fixTitle()
                        }
                    }
                }
            }
        // Fullscreen video entry and exit reported by the chrome client drive setFullscreen on the
        // hosting activity's window.
        videoChromeClient?.setToggleListener(
            object : VideoEnabledWebChromeClient.ToggleListener {
                override fun onFullscreenChanged(isFullscreen: Boolean) {
                    setFullscreen(isFullscreen)
                }
            },
        )
        binding.webView.webChromeClient = videoChromeClient
    }

    /**
     * Keeps the part before the first '|', replaces path-unsafe characters with '_', drops one
     * trailing '_', and uses a timestamped placeholder when nothing remains or the title contains
     * the channel host; e.g. "News: A/B | Site" becomes "News_ A_B".
     */
    private fun fixTitle() {
        if (pageTitle.isEmpty()) {
            pageTitle = "无标题-${DateUtils.formatNow(DateUtils.compactDateFormat)}"
        } else {
            val startIndex = pageTitle.indexOf("|")
            // Index 0 is excluded, so a title starting with '|' is not cut and that bar becomes an
            // underscore instead, e.g. "|abc" gives "_abc".
            if (startIndex > 0) {
                pageTitle = pageTitle.substring(0, startIndex).trim()
                if (pageTitle.isEmpty()) {
                    pageTitle = "无标题-${DateUtils.formatNow(DateUtils.compactDateFormat)}"
                    return
                }
            }
            // 特殊字符替换为下划线
            pageTitle = pageTitle.replace(Regex("""[/\\:*"<>|]+"""), "_")
            // Only one trailing underscore is removed; a run of unsafe characters has already
            // collapsed into a single '_' through the + in the pattern.
            if (pageTitle.endsWith("_")) {
                pageTitle = pageTitle.substring(0, pageTitle.length - 1)
            }
            // 如果包含通道地址，表示pageTitle为空
            if (currentChannel?.pathUrl.orEmpty().isNotEmpty() && pageTitle.contains(currentChannel?.pathUrl!!)) {
                pageTitle = "无标题-${DateUtils.formatNow(DateUtils.compactDateFormat)}"
            }
        }
        // Runs for every title, including the placeholders built above.
        dispatchTitleError(pageTitle)
    }

    /**
     * Tries three hosts in turn: the channel path, the host of the original URL and the host of
     * the current URL. On the first one found in the HTML it shows a copy with a rewritten title
     * and masked host, which then leads to a channel switch. Codes -101 to -103 only tag which
     * check matched in the log.
     */
    private fun checkHtmlForError(html: String) {
        val channelPath = currentChannel?.pathUrl
        // This check is case-sensitive, unlike the two host checks below.
        if (channelPath != null && html.contains(channelPath)) {
            Logger.print("HTML: Found error= -101 \n  -->$channelPath")
            showErrorPage(-101, maskHost(html, channelPath), false, true, true)
            return
        }

        var originalHost = binding.webView.originalUrl ?: ""
        // When the URL has no parsable host, the whole URL string is searched instead.
        Uri.parse(originalHost).host?.let { originalHost = it }
        if (originalHost.isNotEmpty() && html.contains(originalHost, true)) {
            Logger.print("HTML: Found error= -102, originalHost = $originalHost")
            showErrorPage(-102, maskHost(html, originalHost), false, true, true)
            return
        }

        var currentHost = binding.webView.url ?: ""
        Uri.parse(currentHost).host?.let { currentHost = it }
        if (currentHost.isNotEmpty() && html.contains(currentHost, true)) {
            Logger.print("HTML: Found error= -103, currentHost = $currentHost")
            showErrorPage(-103, maskHost(html, currentHost), false, true, true)
        }
    }

    /**
     * Reports the error to WebErrorHelper, then requests action 2, which goes through
     * prepareToSwitchPath and so respects isGettingPath.
     */
    private fun dispatchOnReceiveError(
        url: String,
        errorCode: Int,
        description: String,
    ) {
        Logger.print("dispatchOnReceiveError[遇到网络错误]：url = $url, statusCode = $errorCode, description = $description")
        val webView = binding.webView
        dispatchWebError(webView, errorCode, description)
        dispatchSwitchAction(2)
    }

    // 处理页面标题错误
    fun dispatchTitleError(htmlTitle: String) {
        Logger.print("PD[E4]: dispatchTitleOnError >>> 网页标题：$htmlTitle")
        if (!isErrorTitle(htmlTitle)) return

        clearErrorState()
        val history = binding.webView.copyBackForwardList()
        val canGoBack = history.currentIndex > 0
        if (canGoBack) {
            shouldReturnToRecentPage = true
            dispatchWebError(binding.webView, 0, htmlTitle)
        }
    }

    /**
     * Requires a client-error keyword and a server-error keyword to both appear, ignoring case; a
     * title with only one group is not an error.
     */
    private fun isErrorTitle(title: String): Boolean {
        Logger.print("PD[E4]: isErrorTitle >>> 网页标题：$title")
        val isClientError = title.findAnyOf(TitleErrorKeywords.clientErrorKeywords(), ignoreCase = true) != null
        val isServerErrorCode = title.findAnyOf(TitleErrorKeywords.serverErrorKeywords(), ignoreCase = true) != null
        return isClientError && isServerErrorCode
    }

    /**
     * Posts to the UI thread because callers include the JavaScript bridge thread; does nothing
     * once the fragment has no activity.
     */
    fun dispatchWebError(
        webView: WebView,
        error: Int,
        description: String,
    ) {
        activity?.runOnUiThread {
            WebErrorHelper.reportWebViewError(webView, error, description)
        }
    }

    /**
     * Callable from any thread: the action is posted to the UI thread and dropped if the fragment
     * is detached.
     */
    private fun dispatchSwitchAction(errorCode: Int) {
        // 开始准备切换通道
        activity?.let { act ->
            act.runOnUiThread {
                handleSwitchAction(errorCode, act)
            }
        }
    }

    /**
     * Action 0 switches now unless a fetch is running, 1 reports that no usable channel exists and
     * finishes the activity on confirm, 2 goes through prepareToSwitchPath; other values are
     * ignored.
     */
    private fun handleSwitchAction(
        action: Int,
        act: FragmentActivity,
    ) {
        when (action) {
            0 -> switchPath()
            1 ->
                ToastUtil.showConfirmDialog(
                    act,
                    message = "未找到有效的通道。\n请选择“确定”退出，过一些时间再尝试！",
                    onConfirm = { act.finish() },
                )
            2 -> prepareToSwitchPath()
        }
    }

    /**
     * Runs the blocking fetch on a plain thread so the UI thread is not held while
     * BridgePathManager works.
     */
    private fun fetchFinalPath() {
        Logger.print("MA: fetchOneFinalPath()....")
        Thread {
            fetchPathInBackground()
        }.start()
    }

    /**
     * Resets the path manager and asks for a browser path. A source of "SRC_STOP" ends in the
     * no-channel dialog; any other path becomes the current channel and loads the page; null or an
     * exception also ends in the dialog. The finally block clears isGettingPath on every exit.
     */
    private fun fetchPathInBackground() {
        try {
            BridgePathManager.getInstance().reset()
            val path = BridgePathManager.getInstance().fetchPath(ScanPurpose.FOR_BROWSER)
            if (path != null) {
                Logger.print("MA: fetchOneFinalPath(): ${path.source}....")
                if (path.source == "SRC_STOP") {
                    showLoadingState(1)
                    dispatchSwitchAction(1)
                    return
                }
                // Written back to MediaDataStore, whose value onCreate reads for later fragments.
                MediaDataStore.playbackConfig = path
                currentChannel = path
                Logger.print("MA: 获得了一个 path = ${path.pathUrl}")
                showLoadingState(1)
                // Message code 2 names the channel as first used, 0 as switched to.
                showStatusMessage(if (firstPathFetch) 2 else 0, "")
                firstPathFetch = false
                loadCurrentPage()
                return
            }
            Logger.print("MA: fetchOneFinalPath(): path = null")
            isGettingPath = false
            dispatchSwitchAction(1)
        } catch (e: Exception) {
            Logger.printTagged("MA", e.message.toString())
            dispatchSwitchAction(1)
        } finally {
            isGettingPath = false
        }
    }

    /**
     * Does nothing unless isAct is true. A non-error call shows the given HTML as is when isStar,
     * otherwise wrapped in a notice page; an error call only shows a toast. Either way action 0
     * follows 200 ms later on the main looper.
     */
    private fun showErrorPage(
        errCode: Int,
        description: String,
        isError: Boolean,
        isAct: Boolean,
        isStar: Boolean,
    ) {
        if (!isAct) return
        var errorHtml = description
        if (!isError) {
            if (!isStar) {
                errorHtml = """
                    <html>
                        <head>
                            <title>遇到錯誤，正在處理中</title>
                            <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
                        </head>
                        <body>
                            <br /><br />
                            <p style="text-align:center">不可恢复的网络错误：<br/>$errorHtml
                            <br/>正在尝试切换通道，请稍后...
                            </p>
                        </body>
                    </html>
                """.trimIndent()
            }
            binding.webView.loadData(errorHtml, "text/html; charset=UTF-8", "utf-8")
        } else {
            activity?.let { ToastUtil.showToast(it, "遇到不可恢复的网络错误", false) }
        }

        Handler(Looper.getMainLooper()).postDelayed({
            dispatchSwitchAction(0)
        }, 200L)
    }

    /**
     * Always returns false, so HTTP errors never trigger a switch and the default handling runs.
     */
    private fun handleHttpError(
        url: String,
        errorCode: Int,
        description: String,
    ): Boolean = false

    /**
     * Called from the fetch thread; the load itself is posted because WebView calls must run on
     * the UI thread.
     */
    private fun loadCurrentPage() {
        activity?.runOnUiThread {
            loadPageOnUi()
        }
    }

    /**
     * Joins the channel base and pagePath with a '/' only when pagePath lacks one, e.g. "abc"
     * becomes buildBaseUrl(channel) + "/abc" while "/abc" is appended as is. The old load and
     * history are cleared and a 60 s timer starts before loading.
     */
    private fun loadPageOnUi() {
        val channelPath = currentChannel?.pathUrl ?: ""
        if (channelPath.isEmpty()) {
            // Without a channel nothing is loaded; the toast text is the same one used when saving
            // a bookmark fails for that reason.
            showStatusMessage(1, "添加书签时意外出现通道错误，以致无法保存书签！")
            return
        }
        binding.webView.apply {
            stopLoading()
            tag = null
            clearHistory()
        }
        startTimeoutTimer(60000L)
        val separator = if (!pagePath.startsWith("/")) "/" else ""
        val url = ProtocolUtils.buildBaseUrl(channelPath) + separator + pagePath
        currentUrl = url
        Logger.print("webviewfragment loadurl = $url")
        WebViewUtils.loadPage(binding.webView, ProtocolUtils.decode("61cd77a282dd558e61c54e5b002aa375"), url)
    }

    /**
     * Setting isGettingPath before fetchFinalPath blocks repeated requests until the fetch
     * thread's finally block clears it. Stopping the timer and the load is posted to the UI thread
     * because this can be reached from other threads.
     */
    private fun prepareToSwitchPath() {
        if (isGettingPath) return

        Logger.print("prepareToGetPath -> 准备切换通道, isGettingPath = $isGettingPath")
        activity?.runOnUiThread {
            stopTimeoutTimer()
            binding.webView.stopLoading()
        }
        showLoadingState(0, "正在获取通道，请稍后...")
        if (!isGettingPath) {
            isGettingPath = true // 防止连续请求
            fetchFinalPath()
        }
    }

    /**
     * Clears the WebView before a user-requested switch so the old page's history and pending load
     * are gone while a new channel is fetched.
     */
    private fun resetAndSwitchPath() {
        stopTimeoutTimer()
        binding.webView.apply {
            stopLoading()
            tag = null
            clearHistory()
        }
        prepareToSwitchPath()
    }

    private fun clearErrorState() {
    }

    /**
     * Ticks once a second, the first tick after one second. A load fails after newTimeout/1000
     * ticks in total, e.g. 60000 ms gives 60, or sooner after 10 consecutive ticks with progress
     * in 0..30. Either case calls handleTimeout on the timer thread.
     */
    private fun startTimeoutTimer(newTimeout: Long) {
        Log.d(logTag, "startTimerOpenWeb")
        loadingProgress = 0
        elapsedSeconds = 0
        timerSeconds = 0
        val timeout = newTimeout / 1000
        // Any running timer is cancelled first so only one countdown exists.
        if (timer != null) stopTimeoutTimer()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Incrementing before the comparison makes the 60th tick itself trigger a
                    // 60000 ms timeout.
                    if (++elapsedSeconds >= timeout) {
                        Logger.printTagged(logTag, "startTimerOpenWeb：超時了")
                        handleTimeout()
                    } else {
                        // 进度长时间停留在 0..30 之间时判定超时
                        if (loadingProgress in 0..30) {
                            if (++timerSeconds >= 10) {
                                Logger.printTagged(logTag, "startTimerOpenWeb：[10..40]區間加載時常超過 10秒了")
                                handleTimeout()
                            }
                        } else {
                            timerSeconds = 0
                        }
                    }
                }
            }, 1000L, 1000L)
        }
    }

    /**
     * Calling it without a running timer changes nothing; nulling the field lets startTimeoutTimer
     * see that no timer exists.
     */
    private fun stopTimeoutTimer() {
        Log.d(logTag, "stopTimerOpenWeb")
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    /**
     * Returns true when it consumed the back press by navigating and false when there is no
     * history, leaving the press to the caller. After an error title, one back press goes through
     * goBackToRecentPage and the flag is cleared.
     */
    fun handleBack(): Boolean {
        if (binding.webView.canGoBack()) {
            if (shouldReturnToRecentPage) {
                shouldReturnToRecentPage = false
                goBackToRecentPage()
            } else {
                binding.webView.goBack()
            }
            return true
        }
        return false
    }

    /**
     * Logs history from the current entry down to the first, then steps back two entries or fewer
     * when fewer exist; e.g. currentIndex 1 steps back one and currentIndex 5 steps back two.
     */
    private fun goBackToRecentPage() {
        val history = binding.webView.copyBackForwardList()
        for (i in history.currentIndex downTo 0) {
            val item = history.getItemAtIndex(i)
            Logger.print("returnToRecentRightPage[$i]: title = ${item.title}, url = ${item.url}, originalUrl = ${item.originalUrl}")
        }
        binding.webView.goBackOrForward(-minOf(2, history.currentIndex))
    }

    /**
     * Refuses with a message while a fetch runs; otherwise waits 200 ms on the main looper, shows
     * a toast and resets the WebView before fetching. prepareToSwitchPath checks isGettingPath
     * again after the delay.
     */
    private fun switchPath() {
        // 防止连续请求通道
        if (isGettingPath) {
            activity?.let {
                ToastUtil.showMessage(it, "正在更新，请稍候...", false, false)
            }
            return
        }

        Handler(Looper.getMainLooper()).postDelayed({
            activity?.let {
                ToastUtil.showToast(it, "更换通道中，请稍候...", false)
            }
            resetAndSwitchPath()
        }, 200L)
    }

    /**
     * Codes 0 and 2 announce the current channel's name and ID as switched to or in use, and do
     * nothing without a channel; 1 shows message as a toast. Posted to the UI thread because
     * callers include the fetch and bookmark threads.
     */
    private fun showStatusMessage(
        orient: Int,
        message: String = "",
        isLonger: Boolean = false,
    ) {
        activity?.let { act ->
            act.runOnUiThread {
                when (orient) {
                    0 ->
                        currentChannel?.let {
                            ToastUtil.showMessage(act, "...切换至通道 ${it.channelName}[${it.channelId}]...", false, false)
                        }
                    1 -> ToastUtil.showToast(act, message, isLonger)
                    2 ->
                        currentChannel?.let {
                            ToastUtil.showMessage(act, "...使用通道 ${it.channelName}[${it.channelId}]...", false, false)
                        }
                }
            }
        }
    }

    /**
     * Code 0 shows the overlay with message, 1 hides it and clears its text; other values change
     * nothing. Posted to the UI thread so the fetch thread can call it.
     */
    private fun showLoadingState(
        orient: Int,
        message: String = "",
    ) {
        activity?.runOnUiThread {
            val loadingState = binding.loadingState
            when (orient) {
                0 -> {
                    loadingState.loadingLayout.visibility = View.VISIBLE
                    loadingState.loadingText.text = message
                }
                1 -> {
                    loadingState.loadingLayout.visibility = View.GONE
                    loadingState.loadingText.text = ""
                }
            }
        }
    }

    /**
     * Parses the HTML with Jsoup, sets a fixed title and reserializes it, so the markup may be
     * normalized, then replaces every exact, case-sensitive occurrence of host with "***".
     */
    private fun maskHost(
        html: String,
        host: String,
    ): String {
        val doc = Jsoup.parse(html)
        doc.title("网络错误2")
        val newTitle = doc.html()
        // 隐藏域名
        return newTitle.replace(host, "***")
    }

    /**
     * Runs on the timer thread. A skipNextReload raised by handleOnReceiveError, including during
     * the 200 ms pause, is consumed here and no switch happens; otherwise action 0 switches the
     * channel.
     */
    private fun handleTimeout() {
        stopTimeoutTimer()
        ProtocolUtils.sleepQuietly(200L)
        if (skipNextReload) {
            skipNextReload = false
            return
        }

        dispatchSwitchAction(0)
    }

    /**
     * Delegates to the chrome client's onBackPressed, whose true result means the press was
     * consumed there; without a client it returns false.
     */
    fun isBackPressable(): Boolean {
        val isFullscreen = videoChromeClient?.onBackPressed() ?: false
        Logger.print("WVFragment: onBackPressed = $isFullscreen")
        return isFullscreen
    }

    /**
     * Acts only when hosted by BookmarksActivity. Entering sets fullscreen and keep-screen-on
     * flags, allows drawing into cutouts on API 28+, stops the root from fitting system windows
     * and hides the bars through the API 30 insets controller or older UI flags; leaving reverses
     * each step.
     */
    private fun setFullscreen(enabled: Boolean) {
        val mainActivity = activity as? BookmarksActivity ?: return
        val window = mainActivity.window
        val attrs = window.attributes

        if (enabled) {
            // 进入全屏：设置全屏标志
            attrs.flags = attrs.flags or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.attributes = attrs

            // 禁用 RootView 的自动适配
            binding.rootLayout.fitsSystemWindows = false

            // 使用 WindowInsetsController 隐藏所有系统栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.run {
                    hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    // Bars swiped into view show only transiently and hide again.
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // 老版本：覆盖原样式，添加新标志
                @Suppress("DEPRECATION")
                binding.rootLayout.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }

            // 隐藏 ActionBar
            mainActivity.supportActionBar?.hide()
        } else {
            // 退出全屏：清除标志
            attrs.flags = attrs.flags and
                    (WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON).inv()
            // Clearing both flags with and/inv leaves any other window flags unchanged.
            window.attributes = attrs

            // 恢复 RootView 自动适配系统栏
            binding.rootLayout.fitsSystemWindows = true

            // 使用 WindowInsetsController 显示所有系统栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(true)
                window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            } else {
                // 老版本：恢复布局标志
                @Suppress("DEPRECATION")
                binding.rootLayout.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }

            // 显示 ActionBar
            mainActivity.supportActionBar?.show()
        }
    }

    // 开始监听视频播放
    private fun injectVideoScript() {
        // Sends the page's html inner markup through showSource, feeding the error-page check,
        // then attaches play and ended listeners to every video element. On play it reports the
        // element id and a stream URL from the page's player script, falling back to the element's
        // or its first child's src.
        binding.webView.loadUrl("javascript:(function(){jsFunctions.showSource('<head>'+ document.getElementsByTagName('html')[0].innerHTML+'</head>');var videos = document.getElementsByTagName('video');var video;for(var i=0;i<videos.length;i++){video = videos[i];if (video != undefined) {video.addEventListener('play', function(){var _tsrc = this.src; var m3u8_js_url = document.getElementsByClassName('video_fit_container')[0].getElementsByTagName('script')[0].src; if (m3u8_js_url == null || m3u8_js_url.length==0) {m3u8_js_url = 'https://' + parent.document.getElementById('livesteam').getAttribute('data') + '/playlist.m3u8?';}if (_tsrc == null || _tsrc.length==0) {_tsrc =this.children[0].src;}jsFunctions.notifyVideoStart(this.id, m3u8_js_url ? m3u8_js_url : _tsrc);});video.addEventListener('ended', function(){jsFunctions.notifyVideoEnd();});}}})()")
    }

    /**
     * Bridge exposed to page script as jsFunctions; its methods run on a WebView background thread
     * and reach fragment fields directly.
     */
    inner class JsObject(
        private val context: Context,
    ) {
        /**
         * Passes any non-null HTML to checkHtmlError.
         */
        @Keep
        @JavascriptInterface
        fun showSource(html: String?) {
            if (html == null) return
            checkHtmlError(html)
        }

        /**
         * Records a stream only when sniffing is enabled and src is non-empty. A repeat of the
         * stored src keeps the values and clears videoSrc 800 ms later, so further repeats inside
         * that window are ignored too, while one after it is recorded again.
         */
        @JavascriptInterface
        fun notifyVideoStart(
            id: String?,
            src: String?,
        ) {
            Logger.print("_JavascriptInterface__ ==> GOT IT: notifyVideoStart():  id=$id, src=$src")
            if (!CbpPreferences.isVideoSniffingEnabled()) return
            if (src.isNullOrEmpty()) return
            if (videoSrc == src) {
                // 这里表示想下载的视频的音频源
                Handler(Looper.getMainLooper()).postDelayed({
                    videoSrc = ""
                }, 800)
                return
            }
            baseUrl = id.orEmpty()
            videoSrc = src
        }

        @JavascriptInterface
        fun notifyVideoEnd() {
            Logger.print("_JavascriptInterface__ ==> GOT IT: notifyVideoEnd()")
        }
    }

    /**
     * Runs on the bridge thread. Skipped while a return to a recent page is pending; the
     * document's combined text, not only its title, is tested against the error keywords before
     * checkHtmlForError runs on the UI thread.
     */
    fun checkHtmlError(html: String) {
        if (shouldReturnToRecentPage) return
        val htmlTitle = Jsoup.parse(html).text()
        if (!isErrorTitle(htmlTitle)) return

        activity?.runOnUiThread {
            checkHtmlForError(html)
        }
    }

    /**
     * Replaces any earlier listener; only one is notified.
     */
    fun setBookmarkListener(listener: BookmarkListener) {
        this.bookmarkListener = listener
    }

    /**
     * Flips the icon on the UI thread before the result is known, then saves or deletes on a
     * worker thread; if that fails, saveOrRemoveBookmark restores the icon to match isBookmarked.
     */
    private fun toggleBookmark() {
        if (pageTitle.isEmpty()) {
            activity?.let {
                ToastUtil.showToast(it, "文章加载可能没有完成，标题为空，故不能添加标签！")
            }
            return
        }
        activity?.runOnUiThread {
            updateBookmarkIcon()
        }

        Thread {
            saveOrRemoveBookmark()
        }.start()
    }

    /**
     * Shows the icon for the state the toggle is about to reach, the opposite of isBookmarked.
     */
    private fun updateBookmarkIcon() {
        if (isBookmarked) {
            bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_border_white)
        } else {
            bookmarkMenuItem?.setIcon(R.drawable.ic_bookmark_solid)
        }
    }

    /**
     * Runs on a worker thread. Adding derives pageId from the channel and current URL and inserts
     * it; -2 means the bookmark exists already, -1 means failure, and any other non-negative value
     * is the new ID reported to the listener. Removing deletes by bookmarkId. isBookmarked flips
     * only on success.
     */
    private fun saveOrRemoveBookmark() {
        val failed = "失败"
        var success = false
        val message: String
        if (!isBookmarked) {
            val channelPath = currentChannel?.pathUrl ?: ""
            if (channelPath.isEmpty()) {
                showStatusMessage(1, "添加书签时意外出现通道错误，以致无法保存书签！")
                return
            }
            Logger.debugWithTag(logTag, "mParamPageID origin -> $pageId")
            Logger.debugWithTag(logTag, "mParamPath -> $channelPath")
            Logger.debugWithTag(logTag, "currentUrl -> $currentUrl")
            Logger.debugWithTag(logTag, "mParamPageID new -> $pageId")
            // Deriving the ID from currentUrl, which onPageStarted keeps current, makes the
            // bookmark name the page on screen rather than the original argument.
            pageId = LinkUtils.extractPageId(channelPath, currentUrl)
            val bookmark = Bookmark(pageId = pageId, title = pageTitle, category = category)
            val newId = MyApp.dbHandler.insert(BookmarkData(bookmark))
            if (newId >= 0L) {
                success = true
            }
            if (newId == -2L) {
                message = "书签已经存在！"
            } else {
                if (newId != -1L) {
                    bookmarkId = newId
                    bookmark.bookmarkId = newId.toInt()
                    bookmarkListener?.onBookmarkChanged(bookmark, "add")
                    success = true
                }
                message = "保存书签" + (if (success) "成功" else failed) + "！"
            }
        } else {
            // A delete count above zero counts as success, after which bookmarkId becomes -1.
            if (MyApp.dbHandler.deleteById(DatabaseHandler.TableType.BOOKMARK, bookmarkId.toInt()) > 0) {
                val bookmark = Bookmark(bookmarkId = bookmarkId.toInt())
                bookmarkListener?.onBookmarkChanged(bookmark, "remove")
                bookmarkId = -1L
                success = true
            }
            message = "刪除书签" + (if (success) "成功" else failed) + "！"
        }
        showStatusMessage(1, message)
        // The icon was already changed by toggleBookmark, so success only updates the flag;
        // failure puts the icon back.
        if (success) isBookmarked = !isBookmarked
        // 失败时图标回到当前状态
        else activity?.runOnUiThread { bookmarkMenuItem?.setIcon(if (isBookmarked) R.drawable.ic_bookmark_solid else R.drawable.ic_bookmark_border_white) }
    }
}
