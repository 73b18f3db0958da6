package org.dravenex.szmj.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.common.HttpUtils
import app.common.LinkUtils
import app.common.Logger
import app.common.ProtocolUtils
import app.common.QrCodeUtil
import app.file.FileUtils
import app.net.BridgePathManager
import app.net.PathResult
import app.net.ScanPurpose
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.activity.WebActivity
import org.dravenex.szmj.databinding.FragmentQrcodeBinding
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * Built through newInstance with no arguments, so everything the dialog shows comes from the
 * fetched path.
 */
class QrcodeFragment : DialogFragment() {
    /**
     * Passed to LinkUtils.resolveUrl for slots 1–7 and double-decoded as the base for slot 8.
     * setClickAction also uses it as the first origin when a link does not decode to an http URL.
     */
    private val key = "8b09b4ce57519f8a0208d0abe4ccc24b0181e349"

    /**
     * Holds the result of the last fetch; null ends loading with a notice and closes the dialog.
     */
    private var channel: PathResult? = null
    private var url: String = ""

    /**
     * Counts filled slots across all nine. checkTaskDone compares it with 9, and only
     * onRefreshClick resets it.
     */
    private val finishedCount = AtomicInteger(0)
    private lateinit var binding: FragmentQrcodeBinding

    /**
     * These four lists are parallel and indexed by slot minus one, so index 0 is slot 1.
     * setupViews fills them, and resetViews and loadFallbackSlot read them.
     */
    private val tvList = mutableListOf<TextView>()
    private val ivList = mutableListOf<ImageView>()
    private val pbList = mutableListOf<ProgressBar>()
    private val btnList = mutableListOf<Button>()

    companion object {
        fun newInstance() = QrcodeFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyDialogFragmentStyle)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so any method that touches it must run after this assignment.
        binding = FragmentQrcodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must fill the lists before reload, because the slot 9 fallback reads them by
        // index.
        setupViews()
        reload()
    }

    private fun setupViews() {
        binding.tvShareTip.text = ToastUtil.fromHtml(
            "<font color=#0000FF>分享二维码及连接的方法：</font>" +
                    "<br>· 点击图片：分享二维码；" +
                    "<br>· 点击连接：打开连接；"
        )
        binding.tvQcTitle.text = ToastUtil.fromHtml(
            "<font color=#0000FF>二维码及连接：</font>"
        )
        binding.btnRefresh.setOnClickListener { onRefreshClick(it) }
        // Stays disabled until checkTaskDone sees all nine slots counted.
        binding.btnRefresh.isEnabled = false
        // Each list must keep the same slot order as the other three, since loadFallbackSlot picks
        // entries from all four lists by the same index.
        tvList.addAll(listOf(binding.tvEmpty1, binding.tvEmpty2, binding.tvEmpty3, binding.tvEmpty4, binding.tvEmpty5, binding.tvEmpty6, binding.tvEmpty7, binding.tvEmpty8, binding.tvEmpty9))
        ivList.addAll(listOf(binding.ivQc1, binding.ivQc2, binding.ivQc3, binding.ivQc4, binding.ivQc5, binding.ivQc6, binding.ivQc7, binding.ivQc8, binding.ivQc9))
        pbList.addAll(listOf(binding.pbLoading1, binding.pbLoading2, binding.pbLoading3, binding.pbLoading4, binding.pbLoading5, binding.pbLoading6, binding.pbLoading7, binding.pbLoading8, binding.pbLoading9))
        btnList.addAll(listOf(binding.btnQcInfo1, binding.btnQcInfo2, binding.btnQcInfo3, binding.btnQcInfo4, binding.btnQcInfo5, binding.btnQcInfo6, binding.btnQcInfo7, binding.btnQcInfo8, binding.btnQcInfo9))
    }

    /**
     * Both the first load and every refresh go through this method.
     */
    private fun reload() {
        loadChannel()
    }

    private fun loadChannel() {
        // lifecycleScope cancels this coroutine when the fragment is destroyed.
        lifecycleScope.launch {
            channel = fetchChannel()
            // With no path, a dialog tells the user to retry later, and its callback dismisses
            // this fragment. dismissAllowingStateLoss lets the dismissal go through even if state
            // has already been saved.
            val res = channel ?: run {
                activity?.let {
                    ToastUtil.showDialog(
                            it,
                            "暂未找到合适二维码的通道，请过几分钟左右再尝试。"
                    ) {
                        dismissAllowingStateLoss()
                    }
                }
                return@launch
            }

            val link = toHttpUrl(res.pathUrl)
            Logger.print(" WE USE : $link")
            showAllQrcodes(link)
        }
    }

    /**
     * Moves the path lookup off the main thread and returns the nullable PathResult to the
     * caller's context.
     */
    private suspend fun fetchChannel() = withContext(Dispatchers.IO) {
        BridgePathManager.getInstance().getPathForPurpose(ScanPurpose.FOR_QRCODE)
    }

    private fun toHttpUrl(url: String): String {
        return when {
            url.startsWith("http://") -> url
            url.startsWith("https://") -> url.replace("https://", "http://")
            else -> "http://$url"
        }
    }

    private fun showAllQrcodes(url: String) {
        // Slots 1–8 are filled synchronously in order; the parameter named filename receives the
        // http URL. Slot 9 is handled separately by resolveLink because it needs network calls.
        listOf(1,2,3,4,5,6,7,8).forEach { idx -> bindQrcode(idx, url) }
        resolveLink(url)
    }

    private fun onRefreshClick(view: View) {
        // Disabling the button first stops repeated taps from starting overlapping reloads before
        // the counter reaches nine again.
        binding.btnRefresh.isEnabled = false
        resetViews()
        val qrcodeDir = "${MyApp.getContext().filesDir.absolutePath}${File.separator}qrcode"
        // Empties the qrcode folder under the app's files directory before the slots are rebuilt.
        FileUtils.clearDirectory(qrcodeDir)
        // Resets the counter so the next round counts from zero. resetViews has already cleared
        // every drawable, so each slot's empty-image check passes again.
        finishedCount.set(0)
        // Reloads after 500 ms through the view's message queue.
        view.postDelayed({ reloadWithToast() }, 500)
    }

    private fun reloadWithToast() {
        activity?.let { ToastUtil.showToast(it, "正在刷新，请稍候...", false) }
        reload()
    }

    private fun resetViews() {
        // Hides placeholders and images and shows the spinners. Setting each drawable to null is
        // what lets bindQrcode and resolveLink fill the slots again.
        tvList.forEach { it.visibility = View.INVISIBLE }
        ivList.forEach {
            it.visibility = View.INVISIBLE
            it.setImageDrawable(null)
        }
        pbList.forEach { it.visibility = View.VISIBLE }
    }

    /**
     * Called once each time a slot is filled, always from the main thread.
     */
    private fun incrementDone() {
        finishedCount.addAndGet(1)
        checkTaskDone()
    }

    private fun checkTaskDone() {
        // Fires only on exactly nine: slots 1–8 plus slot 9, whether real or fallback.
        if (finishedCount.get() == 9) {
            activity?.let { ToastUtil.showToast(it, "任务完成！") }
            binding.btnRefresh.isEnabled = true
        }
    }

    /**
     * resolveLink calls this for every failure in the slot 9 chain.
     */
    private fun stopCreating(pos: Int) {
        Logger.print("stopCreateQrcode[$pos]......")
        // loadFallbackSlot counts the slot it fills
        loadFallbackSlot(pos)
    }

    /**
     * pos is 1-based, so pos 9 reads index 8 of each list.
     */
    private fun loadFallbackSlot(pos: Int) {
        val tv = tvList[pos - 1]
        val img = ivList[pos - 1]
        val pb = pbList[pos - 1]
        val btn = btnList[pos - 1]

        // Returns early if the slot already shows an image, so the slot is not counted twice.
        if (img.drawable != null) {
            return
        }

        val base64 =
            "a1befc6b9d5a246512009c4a7d023f8a4114c90ebcba9060330b4305db2a0969f08b66dc82d1af201ed9ed53b7853f5d9760268b7f01e0071f"

        // Joins the decoded base, "/?" and a random name of at least three characters, so each
        // build has a different query.
        val assembled = LinkUtils.decodeBase64Twice(base64) + "/?" + LinkUtils.randomNameAtLeast(3)

        // Draws the code into img and passes a per-slot file name.
        QrCodeUtil.showQrCode(assembled, false, img, "qr-${pos}.jpg")
        // Links are stored double-encoded, and the click handlers decode them again before use.
        val links =
                listOf(LinkUtils.encodeBase64Twice(assembled))
        // This label is also passed as the page title when the button opens the link.
        btn.text = "广传平台"
        val name = btn.text.toString()
        // Type 0 makes a tap on the image share the link using the two prompts.
        setClickAction(
                0,
                img,
                name,
                false,
                listOf("轻松翻墙，了解真相！", "与亲友一起分享翻墙的快乐吧！"),
                links
        )
        // Type 1 makes a tap on the button open the link; prompts are not used on this path.
        setClickAction(1, btn, name, true, emptyList(), links)

        // Shows the image, hides the spinner and removes the placeholder from the layout.
        pb.visibility = View.INVISIBLE
        img.visibility = View.VISIBLE
        tv.visibility = View.GONE

        incrementDone()
    }

    /**
     * Each branch runs only while its image is empty, so a filled slot is neither rebuilt nor
     * counted again. A pos outside 1–8 does nothing.
     */
    private fun bindQrcode(pos: Int, filename: String) {
        when (pos) {
            1 -> {
                if (binding.ivQc1.drawable == null) {
                    // Slots 1–6 append a decoded suffix to resolveUrl(url, key) and sign the
                    // result with encode = true.
                    val assembled = ProtocolUtils.toSignedUrl(
                        LinkUtils.resolveUrl(filename, key) + LinkUtils.decodeBase64Twice("cf74f0dbd1a7b4777d1ad45b7000c03808"),
                        encode = true
                    )
                    QrCodeUtil.showQrCode(assembled, false, binding.ivQc1, "qr-${pos}.jpg")
                    val links = listOf(LinkUtils.encodeBase64Twice(assembled))
                    // Only slots 1–3 set their button text here; slots 4–8 use the label from the
                    // layout as the name.
                    binding.btnQcInfo1.text = "动态网"
                    val name = binding.btnQcInfo1.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc1,
                        name,
                        false,
                        listOf("听真相，得福报！", "拥有美好未来！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo1, name, true, emptyList(), links)
                    binding.pbLoading1.visibility = View.INVISIBLE
                    binding.ivQc1.visibility = View.VISIBLE
                    binding.tvEmpty1.visibility = View.GONE
                    incrementDone()
                }
            }

            2 -> {
                if (binding.ivQc2.drawable == null) {
                    val assembled = ProtocolUtils.toSignedUrl(
                        LinkUtils.resolveUrl(filename, key) + LinkUtils.decodeBase64Twice("388986793d68c2fb10018fc1b5"),
                        encode = true
                    )
                    QrCodeUtil.showQrCode(assembled, false, binding.ivQc2, "qr-${pos}.jpg")

                    val links = listOf(LinkUtils.encodeBase64Twice(assembled))
                    binding.btnQcInfo2.text = "明慧之窗"
                    val name = binding.btnQcInfo2.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc2,
                        name,
                        false,
                        listOf("轻松翻墙，了解真相！", "涤去旧尘，明慧醒觉，迎接美好未来！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo2, name, true, emptyList(), links)
                    binding.pbLoading2.visibility = View.INVISIBLE
                    binding.ivQc2.visibility = View.VISIBLE
                    binding.tvEmpty2.visibility = View.GONE
                    incrementDone()
                }
            }

            3 -> {
                if (binding.ivQc3.drawable == null) {
                    val assembled = ProtocolUtils.toSignedUrl(
                        LinkUtils.resolveUrl(filename, key) + LinkUtils.decodeBase64Twice("43ec2bd0ba02f0db249d0cba07014d4ed4"),
                        encode = true
                    )
                    QrCodeUtil.showQrCode(assembled, false, binding.ivQc3, "qr-${pos}.jpg")
                    val links = listOf(LinkUtils.encodeBase64Twice(assembled))
                    binding.btnQcInfo3.text = "无界"
                    val name = binding.btnQcInfo3.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc3,
                        name,
                        false,
                        listOf("轻松翻墙，了解真相！", "涤去旧尘，明慧醒觉，迎接美好未来！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo3, name, true, emptyList(), links)
                    binding.pbLoading3.visibility = View.INVISIBLE
                    binding.ivQc3.visibility = View.VISIBLE
                    binding.tvEmpty3.visibility = View.GONE
                    incrementDone()
                }
            }

            4 -> {
                if (binding.ivQc4.drawable == null) {
                    val assembled = ProtocolUtils.toSignedUrl(
                        LinkUtils.resolveUrl(filename, key) + LinkUtils.decodeBase64Twice("b30fb0507cbe171d1740056b67015ab847"),
                        encode = true
                    )
                    QrCodeUtil.showQrCode(assembled, false, binding.ivQc4, "qr-${pos}.jpg")
                    val links = listOf(LinkUtils.encodeBase64Twice(assembled))
                    val name = binding.btnQcInfo4.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc4,
                        name,
                        false,
                        listOf("分享真相程序，轻松来翻墙！", "与亲友一起分享翻墙的快乐吧！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo4, name, true, emptyList(), links)
                    binding.pbLoading4.visibility = View.INVISIBLE
                    binding.ivQc4.visibility = View.VISIBLE
                    binding.tvEmpty4.visibility = View.GONE
                    incrementDone()
                }
            }

            5 -> {
                if (binding.ivQc5.drawable == null) {
                    val assembled = ProtocolUtils.toSignedUrl(
                        LinkUtils.resolveUrl(filename, key) + LinkUtils.decodeBase64Twice("8452de8771e054f588062c8b1f015fe308"),
                        encode = true
                    )
                    QrCodeUtil.showQrCode(assembled, false, binding.ivQc5, "qr-${pos}.jpg")
                    val links = listOf(LinkUtils.encodeBase64Twice(assembled))
                    val name = binding.btnQcInfo5.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc5,
                        name,
                        false,
                        listOf("分享真相程序，轻松来翻墙！", "与亲友一起分享翻墙的快乐吧！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo5, name, true, emptyList(), links)
                    binding.pbLoading5.visibility = View.INVISIBLE
                    binding.ivQc5.visibility = View.VISIBLE
                    binding.tvEmpty5.visibility = View.GONE
                    incrementDone()
                }
            }

            6 -> {
                if (binding.ivQc6.drawable == null) {
                    // Slot 6 inserts "?" and a random name before signing, so its link changes on
                    // every build.
                    val assembled = ProtocolUtils.toSignedUrl(
                        LinkUtils.resolveUrl(filename, key) + LinkUtils.decodeBase64Twice("8582fee0a6fdbd7c4e9ad4d1590493cdf6")
                                + "?" + LinkUtils.randomNameAtLeast(length = 3),
                        encode = true
                    )
                    QrCodeUtil.showQrCode(assembled, false, binding.ivQc6, "qr-${pos}.jpg")
                    val links = listOf(LinkUtils.encodeBase64Twice(assembled))
                    val name = binding.btnQcInfo6.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc6,
                        name,
                        false,
                        listOf("快快三退，保平安，得福报！", "祝您平安、幸福，有美好的明天！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo6, name, true, emptyList(), links)
                    binding.pbLoading6.visibility = View.INVISIBLE
                    binding.ivQc6.visibility = View.VISIBLE
                    binding.tvEmpty6.visibility = View.GONE
                    incrementDone()
                }
            }

            7 -> {
                if (binding.ivQc7.drawable == null) {
                    // Unlike slots 1–6, slot 7 uses the resolved URL and suffix without signing.
                    val assembled =
                        LinkUtils.resolveUrl(filename, key) + LinkUtils.decodeBase64Twice("2b86c1ec8a712672369ed1ea0a97ec165d0aad93080462f124")
                    QrCodeUtil.showQrCode(assembled, false, binding.ivQc7, "qr-${pos}.jpg")
                    val links = listOf(LinkUtils.encodeBase64Twice(assembled))
                    val name = binding.btnQcInfo7.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc7,
                        name,
                        false,
                        listOf("听真相，得福报！", "拥有美好未来！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo7, name, true, emptyList(), links)
                    binding.pbLoading7.visibility = View.INVISIBLE
                    binding.ivQc7.visibility = View.VISIBLE
                    binding.tvEmpty7.visibility = View.GONE
                    incrementDone()
                }
            }

            8 -> {
                if (binding.ivQc8.drawable == null) {

                    // Slot 8 skips resolveUrl and builds its target from the double-decoded key,
                    // the URL and a fixed file name.
                    val target = ProtocolUtils.buildPageFileName(LinkUtils.decodeBase64Twice(key), filename, "YqBi.mpeg")
                    QrCodeUtil.showQrCode(target, false, binding.ivQc8, "qr-${pos}.jpg")
                    val links = listOf(LinkUtils.encodeBase64Twice(target))
                    val name = binding.btnQcInfo8.text.toString()
                    setClickAction(
                        0,
                        binding.ivQc8,
                        name,
                        false,
                        listOf("轻松翻墙，了解真相！", "与亲友一起分享翻墙的快乐吧！"),
                        links
                    )
                    setClickAction(1, binding.btnQcInfo8, name, true, emptyList(), links)
                    binding.pbLoading8.visibility = View.INVISIBLE
                    binding.ivQc8.visibility = View.VISIBLE
                    binding.tvEmpty8.visibility = View.GONE
                    incrementDone()
                }
            }
        }
    }

    /**
     * Slot 9 first builds a page name on IO from the query-stripped URL and an API URL. It then
     * signs the base plus that name, fetches text from the signed URL, and uses the text as the QR
     * content. Any empty result hands the slot to the fallback.
     */
    private fun resolveLink(link: String) {
        lifecycleScope.launch {
            // Returns early when the slot is already filled, so it is never counted twice.
            if (binding.ivQc9.drawable != null) {
                return@launch
            }

            if (link.isEmpty()) {
                stopCreating(9)
                return@launch
            }

            var newLink = LinkUtils.stripQuery(link) + "/v.php?api=geturl.github&random=on&action=shorturl&count=1"
            Logger.print("QrcodeFragment 9 link = $newLink")

            // The async call is awaited at once, so this only switches to IO; the main thread is
            // suspended, not blocked.
            val name = async(Dispatchers.IO) {
                ProtocolUtils.buildPageLink(LinkUtils.stripQuery(link), newLink)
            }.await()
            Logger.print("QrcodeFragment 9 pageId = $name")

            // An empty page name means no link can be built, so the fallback fills the slot.
            if (name.isEmpty()) {
                stopCreating(9)
                return@launch
            }

            // Signed without the encode argument, unlike slots 1–6.
            val signedLink = ProtocolUtils.toSignedUrl(LinkUtils.stripQuery(link) + "/" + name)
            Logger.print("QrcodeFragment 9 newLink = $signedLink")

            // The fetch allows a cached response and times out after 10000 ms; an empty string is
            // treated as failure.
            val lastLink = async(Dispatchers.IO) {
                HttpUtils.fetchText(
                        signedLink,
                        useCache = true,
                        timeoutMs = 10000
                )
            }.await()

            if (lastLink.isEmpty()) {
                stopCreating(9)
                return@launch
            }
            Logger.print("QrcodeFragment 9 lastLink = $lastLink")

            // The fetched response text itself becomes the QR content.
            QrCodeUtil.showQrCode(lastLink, false, binding.ivQc9, "qr-9.jpg")

            val links = listOf(LinkUtils.encodeBase64Twice(lastLink))
            // Slot 9 keeps its layout label, and that label is used both as the share name and as
            // the page title.
            val randomText = binding.btnQcInfo9.text.toString()
            setClickAction(
                    0,
                    binding.ivQc9,
                    randomText,
                    false,
                    listOf("明真相 三退保平安！", "祝您平安、幸福，有美好的明天！"),
                    links
            )
            setClickAction(1, binding.btnQcInfo9, randomText, true, emptyList(), links)
            binding.pbLoading9.visibility = View.INVISIBLE
            binding.ivQc9.visibility = View.VISIBLE
            binding.tvEmpty9.visibility = View.GONE
            incrementDone()
        }
    }

    /**
     * Type 0 binds sharing and type 1 binds opening; any other type is ignored. With null or empty
     * links the method returns before binding, so the view keeps whatever listener it had.
     */
    private fun setClickAction(
            type: Int,
            view: View,
            qrLinkInfo: String,
            openLink: Boolean,
            prompts: List<String>,
            links: List<String>?
    ) {
        if (links == null || links.isEmpty()) return
        // If the first link decodes to text starting with "http", the links themselves are the
        // origins. Otherwise origins are key followed by the first link. Both handlers decode each
        // origin and concatenate them, so in that case key's decoded form comes first.
        val origins = if (LinkUtils.decodeBase64Twice(links[0]).startsWith("http")) {
            links
        } else {
            listOf(key, links[0])
        }
        when (type) {
            0 -> view.setOnClickListener {
                shareLinks(links, prompts, origins, it)
            }
            1 -> view.setOnClickListener {
                openWebPage(openLink, links, origins, qrLinkInfo, it)
            }
            else -> {
                // ignore
            }
        }
    }

    private fun shareLinks(
            links: List<String>?,
            prompts: List<String>,
            origins: List<String>,
            view: View
    ) {
        // Links count as invalid when null, empty or containing an empty string.
        if (!isValidLinks(links)) {
            activity?.let { ToastUtil.showToast(it, "连接已失效！") }
            return
        }
        // Decodes up to three origins and joins them with no separator. prompts[0] and prompts[1]
        // must both exist, and every type 0 binding passes exactly two.
        val shareContent: String = origins.take(3).joinToString("") { LinkUtils.decodeBase64Twice(it) }
        LinkUtils.shareContent(requireContext(), prompts[0], prompts[1], shareContent, null)
    }

    private fun openWebPage(
            openLink: Boolean,
            links: List<String>?,
            origins: List<String>,
            name: String,
            view: View
    ) {
        // Only button bindings pass true; image bindings use type 0 and never reach this method.
        if (!openLink) return
        if (!isValidLinks(links)) {
            activity?.let { ToastUtil.showToast(it, "连接已失效！") }
            return
        }
        val straightUrl = origins.filter { it.isNotEmpty() }.joinToString("") { formatLink(it) }

        if (straightUrl.isEmpty()) {
            activity?.let { ToastUtil.showToast(it, "连接为空，请检查！") }
            return
        }

        // Re-encodes the joined URL so WebActivity receives a single double-encoded entry in its
        // list.
        val inline = arrayListOf(LinkUtils.encodeBase64Twice(straightUrl))

        // Passes the slot label as the title, turns off keep-screen-on and turns off the path
        // check on exit.
        val intent = Intent(requireContext(), WebActivity::class.java).apply {
            putExtra("EXTRA_TITLE", name)
            putExtra("EXTRA_KEEP_SCREEN_ON", false)
            putExtra("EXTRA_CHECK_PATH_BEFORE_EXIT", false)
            putStringArrayListExtra("EXTRA_URLS", inline)
        }
        startActivity(intent)
    }

    /**
     * For example, listOf("") returns false while listOf("x") returns true.
     */
    private fun isValidLinks(links: List<String>?): Boolean {
        if (links.isNullOrEmpty()) return false
        return !links.contains("")
    }

    /**
     * Only decodes; the String is returned as a CharSequence for joinToString.
     */
    private fun formatLink(it: String): CharSequence {
        val text = LinkUtils.decodeBase64Twice(it)
        return text
    }
}
