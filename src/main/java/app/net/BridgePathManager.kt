/*
 * Hands out server paths for each purpose from one shared instance. candidates() builds the list:
 * it creates the DownloadTask source on first use, refetches its list when an update is due, and
 * uses the stored paths while that list is empty. check() probes a path over HTTP and compares a
 * hash from the body, retrying failures. nextIndex lets fetchOneFinalPath move down the list
 * across calls.
 */
package app.net

import androidx.preference.PreferenceManager
import app.common.HttpUtils
import app.common.IpUtils
import app.common.LinkUtils
import app.common.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.helper.LocalPath
import org.dravenex.szmj.helper.LocalPathSource
import org.s112.szmj.R

/**
 * Finds working channels: server paths from the path source (or, when it cannot be read, from the
 * "DOK" cache), each checked before it is handed out. Every member blocks, so callers run it off
 * the main thread; none throws.
 */
class BridgePathManager private constructor() {

    private val portRanges = PortRanges()
    private val localSource = LocalPathSource().apply { parseData() }
    private var pathSource: DownloadTask? = null
    /**
     * Computed once, on first use; a later saveData from backupPaths does not change this list.
     */
    private val cachedPaths: List<PathResult> by lazy {
        if (localSource.isDataValid()) localSource.localPaths.map { toPath(it, localSource.submitTime) } else emptyList()
    }

    /**
     * Per purpose, the index of the next candidate to check.
     */
    private val nextIndex = mutableMapOf<ScanPurpose, Int>()

    init {
        // With MAX_RETRIES at 1, check() tries each path at most twice.
        NetworkConfig.setTimeoutMillis(TIMEOUT_MILLIS)
        NetworkConfig.setMaxRetries(MAX_RETRIES)
    }

    /**
     * Starts every purpose's search from the first candidate again, on a path list read anew when
     * the source's record says so.
     */
    @Synchronized
    fun reset() {
        nextIndex.clear()
    }

    /**
     * Keeps the paths that passed their check in the "DOK" cache, for starts at which the path
     * source cannot be read.
     */
    @Synchronized
    fun backupPaths() {
        // Only paths whose last check passed count. Nothing is saved when none passed, so the
        // earlier cache stays.
        val good = candidates().filter { it.isSuccess }
        if (good.isNotEmpty()) {
            localSource.saveData(good.map { LocalPath(it.url, it.checkMethod, it.pathV) }, pathSource?.lastUpdateTime ?: 0L)
        }
    }

    /**
     * The next working path after those this purpose was given, or the stop signal when none is
     * left; the purpose's search then starts over.
     */
    @Synchronized
    fun fetchOneFinalPath(purpose: ScanPurpose): PathResult? {
        // Example: list A, B, C with no entry. A fails and B passes, so the entry becomes 2 and B
        // is returned. The next call probes only C; if C fails, the entry is removed and the stop
        // result returned, so the call after that starts at A again.
        val candidates = candidates()
        var index = nextIndex[purpose] ?: 0
        while (index < candidates.size) {
            val path = candidates[index++]
            if (check(path)) {
                nextIndex[purpose] = index
                return path
            }
        }
        nextIndex.remove(purpose)
        return PathResult(STOP)
    }

    @Synchronized
    fun fetchPath(purpose: ScanPurpose): PathResult? = fetchOneFinalPath(purpose)

    /**
     * The first working path, or null when there is none.
     */
    @Synchronized
    fun getPathForPurpose(purpose: ScanPurpose): PathResult? = candidates().firstOrNull { check(it) }

    private fun candidates(): List<PathResult> {
        val source = pathSource ?: DownloadTask(SOURCE_NAME, SourceType.MEDIA_BROWSER, sourceUrl()).also { pathSource = it }
        // A failed fetch is recorded too. It leaves the previous list and lastUpdateTime as they
        // were.
        if (source.isUpdateRequired()) {
            val paths = fetchPathList(source)
            source.updateRecord.addResult(UpdateResult(paths != null))
            if (paths != null) {
                source.updatePathList(paths)
                source.lastUpdateTime = Date().time
            }
        }
        // The stored paths are used until a fetch has filled the list, and whenever the list is
        // empty.
        return source.pathList.ifEmpty { cachedPaths }
    }

    private fun sourceUrl(): String {
        val context = MyApp.appContext
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
            context.getString(R.string.pref_key_path_source_url), context.getString(R.string.path_source_url)
        )!!
    }

    /**
     * The paths of the source's list, or null when it cannot be fetched, is stale or holds none.
     */
    private fun fetchPathList(source: DownloadTask): List<PathResult>? {
        val data = LinkUtils.parsePathData(HttpUtils.fetch(source.url, false, TIMEOUT_MILLIS.toInt())) ?: return null
        // version.time counts seconds and becomes milliseconds: "12" gives 12000; a missing or
        // non-numeric value gives 0.
        val submitTime = (data.version?.time?.toLongOrNull() ?: 0L) * 1000
        // Six groups in a fixed order; null groups and null value lists are skipped, and every
        // path takes the source's check method.
        return listOfNotNull(data.domain, data.longacting, data.fo04url, data.ogColl, data.shorturl, data.ogateurl)
            .flatMap { it.value.orEmpty() }
            .map { toPath(LocalPath(it, source.checkMethod), submitTime) }
    }

    /**
     * LocalPath.toPath; when the CF prefix it reads cannot be decoded, the path is made as toPath
     * makes one that is not CF.
     */
    private fun toPath(local: LocalPath, submitTime: Long): PathResult =
        try {
            local.toPath(portRanges, submitTime)
        } catch (e: Exception) {
            // Fallback ids use post-increment: with relayPort at 5, a non-IP path gets 5 and the
            // counter moves to 6.
            val isIp = IpUtils.isIpAddress(local.url)
            val pathId = if (isIp) portRanges.mediaPort++ else portRanges.relayPort++
            PathResult(
                if (isIp) "SRC_MEDIA_BROWSE" else "SRC_OTHERS", if (isIp) LinkKind.IP else LinkKind.FAN,
                pathId, local.url, local.checkMethod, time = submitTime, pathV = local.pathV
            )
        }

    /**
     * Asks the path for its page and compares the hash in the answer with its check method's.
     * Only a direct 200 with the right hash is SUCCESS.
     */
    private fun check(path: PathResult): Boolean {
        path.prependHttps()
        val url = if (path.url.startsWith("http")) path.url
        else (if (path.checkMethod == Protocol.HTTPS) "https://" else "http://") + path.url
        path.checkResult = ConnectionState.CHECKING
        // Only FAIL is retried; any other result returns from check at once with path.isSuccess.
        repeat(NetworkConfig.getMaxRetries() + 1) {
            path.checkResult = checkOnce(path, url)
            if (path.checkResult != ConnectionState.FAIL) return path.isSuccess
        }
        return false
    }

    private fun checkOnce(path: PathResult, url: String): ConnectionState =
        try {
            val start = System.currentTimeMillis()
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = NetworkConfig.getTimeoutMillis().toInt()
            connection.readTimeout = NetworkConfig.getTimeoutMillis().toInt()
            try {
                // A non-200 answer is not read, so its body is empty and its bandwidth comes out
                // as 0.
                val body = if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    ""
                }
                val elapsed = (System.currentTimeMillis() - start).coerceAtLeast(1)
                path.time = Date().time
                // Characters per second: 2000 characters in 500 ms give 4000.
                path.bandwidth = (body.length * 1000L / elapsed).toInt()
                val hash = NetworkConfig.getHashPattern().find(body)
                when {
                    connection.responseCode != HttpURLConnection.HTTP_OK -> ConnectionState.FAIL
                    NetworkConfig.isVerifying() && hash != path.checkMethod.getHash() -> ConnectionState.FAIL
                    // HttpURLConnection follows same-protocol redirects, so a changed final URL
                    // marks the answer as redirected.
                    connection.url.toString() != url -> ConnectionState.SUCCESS_REDIRECT
                    else -> ConnectionState.SUCCESS
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Timeouts, bad URLs and I/O errors are logged and count as FAIL, so they are retried.
            Logger.errorThrowable("BridgePathManager", e)
            ConnectionState.FAIL
        }

    companion object {
        /**
         * OnLineAudioActivity compares pathSource with this same text.
         */
        private const val STOP = "SRC_STOP"
        private const val SOURCE_NAME = "path source"
        private const val TIMEOUT_MILLIS = 5000L
        private const val MAX_RETRIES = 1

        /**
         * Built on the first getInstance call, which reads the stored paths and sets
         * NetworkConfig. Kotlin's default lazy mode builds it only once, even across threads.
         */
        private val manager by lazy { BridgePathManager() }

        @JvmStatic
        fun getInstance(): BridgePathManager = manager
    }
}
