/*
 * Gates downloads and APK installs behind storage access, starts a foreground download service and
 * passes its broadcasts on to subclasses. onCreate builds the view through subclass hooks and
 * prepares storage silently when access already exists. Callers then register a one-shot Callback
 * through setPermissionListener or checkThenTryToDo. checkPermissionAndStart either completes that
 * callback at once or opens a permission prompt, the settings page or the document-tree picker,
 * and their answers come back through onRequestPermissionsResult or onActivityResult.
 * Registry.events, keyed by download URL, decides whether a request starts, restarts or only
 * informs, and pendingInstallInfo carries the file to install, possibly across an unknown-sources
 * settings round trip.
 */
package org.dravenex.szmj.notification.ui.base

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.documentfile.provider.DocumentFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import java.io.File

import org.s112.szmj.R
import org.dravenex.szmj.MyApp
import org.dravenex.szmj.activity.SimpleBaseActivity
import org.dravenex.szmj.notification.service.DownloadServiceWithRemoteView2

import app.common.ImageUtil
import app.common.Logger
import app.download.event.CancelDownloadEvent
import app.download.event.DownloadEvent
import app.download.event.ResumeDownloadEvent
import app.download.event.FailureDownloadEvent
import app.download.event.ProgressDownloadEvent
import app.download.event.FileInfo
import app.download.event.fileInfo
import app.download.event.StartDownloadEvent
import app.download.event.IndexType
import app.download.event.PauseDownloadEvent
import app.download.event.SuccessDownloadEvent
import app.file.DocumentStorage
import app.file.FileCleaner
import app.file.FileStorage
import app.file.FileUtils
import app.file.StoragePaths
import app.media.TitleErrorKeywords
import app.registry.Callback
import app.registry.Registry
import app.util.ToastUtil

/**
 * Subclasses supply the view and the hooks below, and this class drives the permission, download
 * and install flows that call back into them.
 */
abstract class BaseActivity : SimpleBaseActivity() {

    companion object

    private val tag = "BaseActivity"
    abstract fun createContentView() : View
    /**
     * Returning false makes onCreate show a toast and finish before any storage check or init hook
     * runs.
     */
    abstract fun checkArguments(): Boolean
    abstract fun initAfterCreate(savedInstanceState: Bundle?)
    abstract fun initListeners()
    /**
     * Called by the receiver only for a SuccessDownloadEvent whose URL is already tracked in
     * Registry.events.
     */
    abstract fun onDownloadUpdate(event: DownloadEvent)
    /**
     * Called at the end of every prepareStorage, so it can run several times in one activity's
     * life: from onCreate, after a grant and after a new tree is saved.
     */
    abstract fun onStorageReady()

    private var indexType: IndexType = IndexType.INDEX_STANDARD
    /**
     * Public and cleared here after any tree result. While true, handleTreeResult saves a newly
     * picked tree without completing the listener, and a cancelled picker does not cancel it.
     */
    var treeRequestPending = false

    /**
     * File to install next. It is written only through setPendingFileInfo and cleared by
     * launchInstaller once the installer activity has started.
     */
    var pendingInstallInfo: FileInfo? = null
        private set
    val pendingFileInfo get() = pendingInstallInfo
    private var currentFileInfo: FileInfo?= null
    /**
     * One-shot listener: completePermissionCallback and cancelPermissionRequest each drop it after
     * notifying it. Setting a new one replaces a waiting one without notifying the old one.
     */
    private var permissionListener: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 27 and up uses setShowWhenLocked. Older versions add the window flags instead, which
        // also dismiss the keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        // The content view is set before checkArguments, so createContentView must not rely on the
        // arguments being valid.
        setContentView(createContentView())
        if (!checkArguments()) {
            ToastUtil.show(this, "参数错误！")
            finish()
            return
        }
        // Only prepares storage when access already exists and never prompts. Prompting waits
        // until a caller registers a listener.
        checkStorageSetup()
        applyStatusBarColor()
        initAfterCreate(savedInstanceState)
        initListeners()
    }
    private fun applyStatusBarColor() {
        window.statusBarColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)
    }

    private fun isPermissionDenied(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED

    /**
     * Stops at the first denied permission. An empty list gives false.
     */
    private fun anyPermissionDenied(permissions: List<String>): Boolean {
        permissions.forEach { perm ->
            if (isPermissionDenied(perm)) {
                return true
            }
        }
        return false
    }

    /**
     * Restores the sdcard root from preferences, falls back to the external storage directory and
     * saves it when nothing is stored, then prepares storage.
     */
    private fun initStoragePath() {
        val etp_sdcard_path = getString(R.string.pref_key_etp_sdcard_path, "")
        //获取抽象工厂默认实例类，用于读取应用程序配置文件
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        //读取sdcard路径
        val sdcardPath = preferences.getString(etp_sdcard_path, "") as String
        StoragePaths.sdcardPath = sdcardPath

        if (StoragePaths.sdcardPath.isEmpty()) {
            //sdcard路径没有，获取内存路径
            StoragePaths.sdcardPath = Environment.getExternalStorageDirectory()?.absolutePath ?: ""
            //保存内存路径
            StoragePaths.saveSdcardPath()
        }
        prepareStorage()
    }

    /**
     * True only when every permission from TitleErrorKeywords.storagePermissions is granted.
     */
    private fun hasStoragePermission() =
        !anyPermissionDenied(TitleErrorKeywords.storagePermissions().toList())

    /** 申请旧版本的存储权限 */
    private fun requestSdcardPermission() {

        // An empty saved sdcard path is treated as a first request, so an explanatory dialog comes
        // first and declining it cancels the listener. Otherwise the system prompt appears
        // directly. Request code 10 routes the answer to onRequestPermissionsResult.
        val etp_sdcard_path = getString(R.string.pref_key_etp_sdcard_path, "")
        //获取抽象工厂默认实例类，用于读取应用程序配置文件
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        //读取sdcard路径
        val sdcardPath = preferences.getString(etp_sdcard_path, "") as String
        if (sdcardPath.isEmpty()) {
            val message = getString(
                R.string.request_details_about_permission,
                getString(R.string.permission_name_storage)
            )
            val yesText = getString(R.string.dialog_i_know)
            ToastUtil.showConfirmDialog(
                this,
                message,
                yesText,
                {
                    ActivityCompat.requestPermissions(
                        this@BaseActivity,
                        TitleErrorKeywords.storagePermissions(),
                        10
                    )
                },
                {
                    cancelPermissionRequest()
                }
            )

        } else {
            // 动态申请存储权限
            ActivityCompat.requestPermissions(
                this,
                TitleErrorKeywords.storagePermissions(),
                10
            )
        }
    }

    /**
     * Looks only at WRITE_EXTERNAL_STORAGE, not the whole storagePermissions list.
     */
    private fun shouldShowStorageRationale() =
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Request code 11. onActivityResult ignores resultCode for this code and rechecks the
     * permission on return.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivityForResult(intent, 11)
    }

    /**
     * Request code 13. installApp reaches this only when canInstallPackages is false, which
     * happens only on API 26 and up, where this settings action is available.
     */
    private fun openUnknownSourcesSettings() {
        val packageURI = Uri.parse("package:$packageName")
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        startActivityForResult(intent, 13)
    }

    // 检查存储权限：
    private fun checkStorageSetup() {
        // Quiet counterpart of checkPermissionAndStart: it uses the same SDK branches but never
        // requests anything and never touches the listener. On Q and up, only a valid saved
        // document tree counts as access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 10，Android 10 (Q) 及以上
            if (hasAllFilesAccess()) {
                DocumentStorage.loadTreeRoot()
                prepareStorage()
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // >= 6.0 && < 10
            if (hasStoragePermission()) {
                initStoragePath()
            }
        } else {
            // Android 6.0 以下
            initStoragePath()
        }
    }

    // 校验存储权限
    private fun checkPermissionAndStart() {
        // Either completes the listener before returning or starts a request whose answer arrives
        // later. Below API 23 there is no runtime check, so storage is prepared and the listener
        // runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 10，Android 10 (Q) 及以上
            if (hasAllFilesAccess()) {
                DocumentStorage.loadTreeRoot()
                prepareStorage()
                completePermissionCallback()
            } else {
                requestSavePath()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // >= 6.0 && < 10
            if (shouldShowStorageRationale()) {
                // When the rationale flag is set, the user is sent to the app settings page rather
                // than the system prompt, and the answer returns as code 11.
                val message = getString(R.string.rationale_for_storage_permission,
                        getString(R.string.permission_name_storage))
                val yesText = getString(R.string.go_to_the_settings)
                ToastUtil.showConfirmDialog(
                        this,
                        message,
                        yesText,
                        {
                            // 直接去打开权限管理中
                            openAppSettings()
                        },
                        {cancelPermissionRequest()})
            } else {
                if (hasStoragePermission()) {
                    // Permission already held: this calls prepareStorage but not initStoragePath,
                    // so the saved sdcard path is not re-read on this path.
                    prepareStorage()
                    completePermissionCallback()
                } else {
                    requestSdcardPermission()
                }
            }
        } else {
            // Android 6.0 以下
            prepareStorage()
            completePermissionCallback()
        }
    }

    /**
     * Without a saved TREE_ROOT the picker is preceded by an explanatory dialog. With one, the
     * picker opens directly. Either way the answer returns as code 12 to handleTreeResult.
     */
    fun requestSavePath() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Same preference key that handleTreeResult compares a freshly picked URI against.
        val uri = preferences.getString("TREE_ROOT", "") as String
        if (uri.isEmpty()) {
            ToastUtil.showConfirmDialogRes(
                this,
                R.string.request_saving_path,
                R.string.dialog_i_know,
                btnYesCallback = {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    startActivityForResult(intent, 12)
                }
            )
        } else {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            startActivityForResult(intent, 12)
        }
    }

    // 是否已有有效的存储目录授权
    private fun hasAllFilesAccess(): Boolean {
        // Checks only that DocumentStorage's saved tree root is valid.
        return DocumentStorage.isTreeRootValid()
    }

    // 处理权限申请结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only code 10 from requestSdcardPermission is handled here. Grant is decided with
        // hasStoragePermission rather than grantResults, so every storage permission must be held.
        if (requestCode == 10) {
            if (hasStoragePermission()) {
                Logger.printTagged(tag, "获得权限了！")
                initStoragePath()
                // 完成权限回调
                completePermissionCallback()
            } else {
                cancelPermissionRequest()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // 处理设置界面结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            11 -> {
                // 从设置界面返回检查权限
                if (hasStoragePermission()) {
                    Logger.printTagged(tag, "获得权限了！")
                    ToastUtil.show(this, "成功获得访问存储空间的权限")
                    initStoragePath()
                    // 完成权限回调
                    completePermissionCallback()
                } else {
                    cancelPermissionRequest()
                }
            }
            12 -> {
                // 处理请求树 URI 的结果
                handleTreeResult(resultCode, data)
            }
            // Return from the unknown-sources page. Install permission is checked afresh, and
            // launchInstaller uses the pendingInstallInfo set before the detour.
            13 -> {
                if (canInstallPackages()) {
                    ToastUtil.show(this, "成功获得安装程序的权限，开始安装...")
                    launchInstaller()
                } else {
                    ToastUtil.show(this, "获取安装程序权限失败，安装取消了")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * With treeRequestPending set (a re-pick), a new URI is saved and the listener left alone,
     * while the same URI changes nothing. Otherwise the same URI completes the listener at once,
     * and a new URI is saved first and then completes it. A missing intent or URI cancels the
     * listener. A non-OK result cancels only when no re-pick was pending.
     */
    private fun handleTreeResult(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    // Taking the persistable grant keeps read and write access to the tree across
                    // process restarts. It is done before any comparison, so even an unchanged
                    // pick refreshes it.
                    contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    val settings = PreferenceManager.getDefaultSharedPreferences(this)
                    val LAST_URI = settings.getString("TREE_ROOT", "") as String
                    if (treeRequestPending) {
                        // 关闭待处理标记
                        treeRequestPending = false

                        if (LAST_URI.isNotEmpty() && LAST_URI == uri.toString()) {
                            // 二次选择同一路径
                            return
                        } else {
                            saveTreeUri(uri)
                            return
                        }
                    } else {
                        if (LAST_URI.isNotEmpty() && LAST_URI == uri.toString()) {
                            // 完成权限回调
                            completePermissionCallback()
                            return
                        } else {
                            saveTreeUri(uri)
                        }
                    }

                    // 完成权限回调
                    completePermissionCallback()
                } else {
                    cancelPermissionRequest()
                }
            } else {
                cancelPermissionRequest()
            }
        } else {
            // A cancelled re-pick keeps the existing tree and leaves the waiting listener
            // untouched.
            if (!treeRequestPending) {
                cancelPermissionRequest()
            }
            // 关闭待处理标记
            treeRequestPending = false
        }
    }

    /**
     * Stores the trimmed URI string as the tree root and reruns prepareStorage, so onStorageReady
     * sees the new root. It also clears the re-pick flag.
     */
    private fun saveTreeUri(uri: Uri) {
        val usr = uri.toString().trim()
        DocumentStorage.setTreeRoot(usr)
        // 再次尝试准备存储
        prepareStorage()
        treeRequestPending = false
        Logger.debugWithTag(tag, "Uri: $usr")
    }

    // 完成权限回调
    private fun completePermissionCallback() {
        Logger.printTagged(tag, "🎉🎉🎉 终于可以干活了...")
        // Cleared before onStart, which may itself wait for a new permission callback.
        val listener = permissionListener
        permissionListener = null
        // With no listener, for instance when an earlier grant already used it up, only the log
        // line runs.
        listener?.onStart()
    }

    /**
     * Without a listener the user only sees a cancellation toast. With one, the listener's onStop
     * decides the message, for example the tip from checkThenTryToDo, and the listener is dropped.
     */
    private fun cancelPermissionRequest() {
        if (permissionListener == null) {
            ToastUtil.show(this, "😘 没有权限，下载被取消", false)
            return
        }
        if (permissionListener != null) {
            permissionListener!!.onStop()
        }
        permissionListener = null
    }

    /**
     * Every storage-ready path goes through here, so StoragePaths is initialised before each
     * onStorageReady call.
     */
    private fun prepareStorage() {
        StoragePaths.initialize()
        onStorageReady()
    }

    // 判断Android 8.0是否允许安装
    private fun canInstallPackages(): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    /**
     * Target is always cacheDir/szmj_app/fileNameSaved; for example, "a.apk" becomes
     * ".../cache/szmj_app/a.apk". Any file already there is deleted first, and the download itself
     * waits for the storage listener's onStart.
     */
    fun tryToDownload(url: String, fileNameSaved: String) {
        Logger.print("tryToDownload.....$url, $fileNameSaved")
        val fs = File.separator
        val directory = File(cacheDir.absolutePath + fs + "szmj_app")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val filePath = cacheDir.absolutePath + fs + "szmj_app/" + fileNameSaved
        // Last argument false, while tryToDownloadInstall passes true for the same path.
        val fileInfo = FileInfo(
            url,
            filePath,
            null,
            false
        )

        // 检查是否为分区存储
        if (FileStorage.isScopedStorage()) {
            // 分区存储处理
            if (DocumentStorage.isRegularFile(filePath)) {
                // Under scoped storage the path is looked up as a document and deleted through it.
                // Nothing happens if the lookup returns null.
                val sourceDocChild: DocumentFile? = DocumentStorage.findDocument(filePath)
                if (sourceDocChild != null) {
                    sourceDocChild.delete()
                }
            }
        } else {
            if (FileUtils.isFile(filePath)) {
                // A path without the substring "storage" is first resolved with
                // FileStorage.getSdcardFilePath; one containing it is cleaned as given.
                val fullPath =
                    if (filePath.indexOf("storage") < 0) FileStorage.getSdcardFilePath(filePath) else filePath
                FileCleaner.clean(File(fullPath))
            }
        }

        val onPermissionGranted: () -> Unit = {
            startDownloadFor(fileInfo)
        }
        // On denial the listener shows the default storage tip, and nothing is downloaded.
        checkThenTryToDo(onPermissionGranted)
    }

    /**
     * Records the file as current and lets handleDownloadState decide from the registry whether to
     * start, ask or only inform.
     */
    fun startDownloadFor(fileInfo: FileInfo) {
        currentFileInfo = fileInfo

        if (fileInfo != null) {
            handleDownloadState(fileInfo)
        } else {
            ToastUtil.show(this, "下载信息意外错误，请从新下载")
        }
    }

    /**
     * Same service class and startForegroundService route as startDownloadService, differing only
     * in the action string.
     */
    fun stopDownloadService() {
        // 停止服务
        val intent = Intent(this, DownloadServiceWithRemoteView2::class.java)
        intent.action = "Service_Command_Stop_Service"
        ContextCompat.startForegroundService(this, intent)
    }

    // 注册广播接收器
    private fun registerDownloadReceiver(register: Boolean) {
        // Registration is tied to the downloadReceiver instance, so the same object is used to
        // unregister. LocalBroadcastManager delivers only broadcasts sent inside this process.
        if (register) {
            val filter = IntentFilter()
            filter.addAction("Service_Broadcast_Action")
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(downloadReceiver, filter)
        } else {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(downloadReceiver)
        }
    }

    /**
     * Registered in onStart and removed in onStop, so broadcasts are handled only while the
     * activity is on screen.
     */
    override fun onStart() {
        super.onStart()
        registerDownloadReceiver(true)
    }

    override fun onStop() {
        super.onStop()
        registerDownloadReceiver(false)
    }

    // 广播接收器
    private val downloadReceiver = object : BroadcastReceiver() {
        // Property initialisers run during construction, so this receiver exists before onStart
        // registers it, even though it is declared later.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == "Service_Broadcast_Action") {
                // The default of -1 matches no branch, so an intent without a command id is
                // ignored.
                val commandId = intent.getIntExtra("Param_Extra_Command_Id", -1)
                when (commandId) {
                    304 -> {
                        // This command only reports a count in a toast and changes no state.
                        val size = intent.getIntExtra("Param_Extra_Int", 0)
                        ToastUtil.show(this@BaseActivity, "正在下载的文件有 $size 个")
                    }

                    305 -> {
                        // 处理下载事件
                        val eventInService = intent.getParcelableExtra<DownloadEvent>("Param_Extra_Parcelable")
                        if (eventInService != null) {
                            // Only URLs already seeded by startDownloadService are updated, so
                            // broadcasts for unknown URLs are dropped and never add entries.
                            if (Registry.events.containsKey(eventInService.fileInfo.downUrl)) {
                                Registry.events.put(eventInService.fileInfo.downUrl, eventInService)
                                // 更新界面
                                if (eventInService is SuccessDownloadEvent) {
                                    // Every tracked event is stored, but subclasses hear only
                                    // about success. Other states affect only later
                                    // handleDownloadState decisions.
                                    onDownloadUpdate(eventInService)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same target path as tryToDownload but flagged true and recorded as the pending install.
     * Unlike tryToDownload, it neither deletes an existing file nor waits for a storage listener.
     */
    fun tryToDownloadInstall(url: String, fileNameSaved: String) {
        Logger.print("tryToDownloadInstall.....$url, $fileNameSaved")
        FileStorage.buildSavePath(url, fileNameSaved)
        val fs = File.separator
        val directory = File(cacheDir.absolutePath + fs + "szmj_app")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val filePath = cacheDir.absolutePath + fs + "szmj_app/" + fileNameSaved
        val fileInfo = FileInfo(
            url,
            filePath,
            null,
            true
        )
        // 设置当前文件信息，准备安装
        setPendingFileInfo(fileInfo)
        startDownloadFor(fileInfo)
    }

    /**
     * Seeding the registry with StartDownloadEvent makes handleDownloadState treat this URL as queued. A
     * repeat request then shows a toast instead of starting a second download.
     */
    private fun startDownloadService(fileInfo: FileInfo) {
        // The registry entry is written before the service starts, so a second tap that arrives
        // before any broadcast already sees the URL as queued.
        MyApp.isInitialized = true
        Registry.events.put(fileInfo.downUrl, StartDownloadEvent(fileInfo))
        val intent = Intent(this, DownloadServiceWithRemoteView2::class.java)
        intent.action = "Service_Command_Start_Download"
        intent.putExtra("Key_Download_File_Info", fileInfo)
        // startForegroundService requires the started service to call startForeground shortly
        // after, as the platform demands from API 26.
        ContextCompat.startForegroundService(this, intent)
    }

    // 启动安装活动
    private fun launchInstaller() {
        // pendingInstallInfo is cleared only after startActivity succeeds, so a failed launch
        // keeps it for another attempt. A missing pending file and a failed hasValidSource give
        // the same error toast.
        if (pendingInstallInfo != null) {
            val fileInfo = pendingInstallInfo!!
            if (!fileInfo.hasValidSource()) {
                ToastUtil.show(this, "程序安装出现错误")
                return
            }

            try {
                val intent = ImageUtil.createInstallIntent(this, fileInfo)
                startActivity(intent)
                // 清除引用
                pendingInstallInfo = null
                return
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.show( this, "没有找到合适的应用安装程序")
                return
            }
        }
        ToastUtil.show(this, "程序安装出现错误")
    }

    /**
     * Installs only a file that already exists and never downloads.
     */
    fun tryToInstallNewApp(fileInfo: FileInfo) {
        Logger.print("tryToInstallNewApp()...")
        if (FileStorage.isRegularFile(fileInfo.filePath)) {
            // 设置当前文件信息，准备安装
            setPendingFileInfo(fileInfo)
            installApp()
        } else {
            ToastUtil.show(this, "安装文件不存在，请检查！")
        }
    }

    // 安装文件存在则安装，否则先下载
    fun tryInstallFile(fileInfo: FileInfo) {
        Logger.print("tryToInstallNewApp()...")
        // A missing file goes through the storage listener to startDownloadFor without being
        // marked as pending, unlike in tryToDownloadInstall.
        val installFile = File(fileInfo.filePath)

        // Uses File.exists, while tryToInstallNewApp checks with FileStorage.isRegularFile.
        if (installFile.exists()) {
            // 设置当前文件信息，准备安装
            setPendingFileInfo(fileInfo)
            installApp()
        } else {
            val onPermissionGranted: () -> Unit = {
                startDownloadFor(fileInfo)
            }
            checkThenTryToDo(onPermissionGranted)
        }
    }

    /**
     * Under scoped storage a non-empty path gets its document URI attached. Otherwise a relative
     * path is prefixed with the sdcard root, e.g. root "/storage/emulated/0" and "a/b.apk" give
     * "/storage/emulated/0/a/b.apk"; an absolute path is kept.
     */
    fun setPendingFileInfo(fileInfo: FileInfo) {
        // 保存当前需要安装的文件信息
        if (FileStorage.isScopedStorage()) {
            pendingInstallInfo = if (fileInfo.filePath.isNotEmpty()) {
                fileInfo.copy(uri = DocumentStorage.getDocumentUri(fileInfo.filePath))
            } else {
                // An empty path under scoped storage is kept unchanged, with no URI lookup.
                fileInfo
            }
        } else {
            val fullPath = if (File(fileInfo.filePath).isAbsolute) fileInfo.filePath
                else "${StoragePaths.sdcardPath}${File.separator}${fileInfo.filePath}"
            pendingInstallInfo = fileInfo.copy(filePath = fullPath)
        }
    }

    // 启动安装，没有安装权限时引导用户开启
    fun installApp() {
        // When allowed, the installer launches at once. Otherwise a dialog leads to the
        // unknown-sources page (code 13), and the return from it retries the install.
        val canRequest = canInstallPackages()
        if (canRequest) {
            launchInstaller()
        } else {
            // The message includes the app's own name so the user can find it in the settings
            // list.
            val message = "示例APP新版下载成功！\n请在随后的窗口选择本程序“" +
                    ImageUtil.getAppName(this) +
                    "”，并授予安装程序的权限。谢谢！"
            val okText = "好的"
            ToastUtil.showConfirmDialog(
                this,
                message,
                okText,
                { // 引导用户到设置页开启"未知来源安装权限"
                    openUnknownSourcesSettings()
                },
                {
                    ToastUtil.show(this, "没能获得安装程序的权限，安装取消了")
                })
        }
    }

    /**
     * Wraps the action in a one-shot Callback and starts the check immediately. The action may run
     * before this returns, or later from an activity or permission result.
     */
    fun checkThenTryToDo(actionOnGrantedPerm: () -> Unit, tipOnDenyPerm: String = "没有获取访问存储空间的权限，无法保存文件。") {
        val callback = object : Callback {
            override fun onStart() {
                // 存储权限已获取
                actionOnGrantedPerm()
            }

            override fun onStop() {
                ToastUtil.show(this@BaseActivity, tipOnDenyPerm)
            }
        }
        setPermissionListener(callback)
    }

    /**
     * These wrappers start the same flow with the default denial tip, and requestStoragePermission
     * takes a caller-built Callback.
     */
    fun checkPermissionThen(action: () -> Unit) = checkThenTryToDo(action)

    fun ensureSavePermission(action: () -> Unit) = checkThenTryToDo(action)

    fun requestStoragePermission(onPermStateChanged: Callback) = setPermissionListener(onPermStateChanged)

    fun chooseTreeRoot() = requestSavePath()

    /**
     * The listener is stored before the check, so a grant that already exists can complete it
     * within this same call.
     */
    fun setPermissionListener(onPermStateChanged: Callback) {
        this.permissionListener = onPermStateChanged
        // 检测权限
        checkPermissionAndStart()
    }

    /**
     * Registry.events, keyed by download URL, decides the outcome. No entry or a cancelled
     * download starts at once; success or failure asks before restarting; queued, paused and
     * in-progress downloads only inform. A second tap right after starting finds the
     * StartDownloadEvent and only shows a toast.
     */
    fun handleDownloadState(fileInfo: FileInfo) {
        val key = fileInfo.downUrl
        if (Registry.events.containsKey(key)) {
            // A key mapped to an event type not listed below, or to null, falls through to the
            // else branch and only logs.
            val event = Registry.events.get(key)
            when (event) {
                is StartDownloadEvent -> { // 已加入下载队列
                    ToastUtil.show(this, "已經加入下載隊列中了，請耐心等待...")
                }
                is PauseDownloadEvent -> { // 下载已暂停
                    ToastUtil.showDialog(
                        this,
                        "下載已暫停，是否接著下載？如需繼續下載，請在狀態欄點擊暫停項，即可繼續下載。",
                        "我知道了"
                    )
                }

                is ProgressDownloadEvent,
                is ResumeDownloadEvent -> { // 下载中
                    // Progress and resume events get the same "downloading" toast.
                    ToastUtil.show(this, "正在下載中...")
                }

                is SuccessDownloadEvent -> { // 已下载成功
                    ToastUtil.showConfirmDialog(
                            this,
                            "已經成功下載，是否從新下載？",
                            "從新下載",
                            {
                                startDownloadService(fileInfo)
                            }
                        )
                }

                is CancelDownloadEvent -> {
                    // A cancelled download restarts without asking.
                    startDownloadService(fileInfo)
                }

                is FailureDownloadEvent -> {
                    ToastUtil.showConfirmDialog(
                            this,
                            "下載失敗，是否從新下載？",
                            "從新下載",
                            {
                                startDownloadService(fileInfo)
                            }
                        )
                }

                else -> {
                    Logger.print("doRealDownload: NO ACTION")
                }
            }
        } else {
            startDownloadService(fileInfo)
        }
    }
}
