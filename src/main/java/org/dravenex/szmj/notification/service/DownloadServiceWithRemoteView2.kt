/*
 * Runs file downloads in a background service and shows each one as a notification with pause,
 * resume and stop controls. A start command queues a task on the shared thread pool, and the task
 * streams the HTTP body to disk. While it runs, the task posts Start, Progress, Success or Failure
 * events through a main-looper Handler. handleEvent then rebuilds the shared notification builder
 * and re-broadcasts each event locally. Notification buttons and UI queries arrive as broadcasts
 * on commandReceiver, which changes the per-URL cancel flags that the worker loops poll after
 * every chunk. Notifications, cancel flags and PendingIntent request codes are all keyed by the
 * download URL's hashCode, so the same number ties them together.
 */
package org.dravenex.szmj.notification.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import org.s112.szmj.R

import app.common.ImageUtil
import app.common.StatisticsReporter
import app.download.event.CancelDownloadEvent
import app.download.event.DownloadEvent
import app.download.event.FailureDownloadEvent
import app.download.event.ProgressDownloadEvent
import app.download.event.FileInfo
import app.download.event.fileInfo
import app.download.event.StartDownloadEvent
import app.download.event.PauseDownloadEvent
import app.download.event.ResumeDownloadEvent
import app.download.event.SuccessDownloadEvent
import app.file.DocumentStorage
import app.file.FileCleaner
import app.file.FileStorage
import app.file.FileUtils
import app.file.StoragePaths
import app.media.AppExecutors
import app.media.MediaDataStore
import app.util.ToastUtil

/**
 * Started service with no binding. It must go through onCreate before onStartCommand, because the
 * handler, builder, bitmaps and receiver used by every download are created there.
 */
class DownloadServiceWithRemoteView2 : Service() {
    /**
     * Local names for the notification actions. createActionIntent turns them into command ids:
     * PAUSE 256, RESUME 257, STOP 258, CANCEL 259. onReceive switches on those same ids, so the
     * two mappings must change together.
     */
    enum class DownloadCommand {
        TYPE_PAUSE,
        TYPE_STOP,
        TYPE_RESUME,
        TYPE_CANCEL
    }

    private lateinit var notificationManager: NotificationManager
    /**
     * One builder is shared by every download. Each updateNotification call overwrites only some
     * fields, so a field set for one event or download stays until another branch sets it again.
     */
    private lateinit var notificationBuilder: NotificationCompat.Builder
    /**
     * EventHandler bound to the main looper. Worker threads reach the UI side only through
     * postEvent on this handler.
     */
    private lateinit var handler: Handler

    /**
     * Bitmaps keyed by drawable resource id and filled once in initSvgBitmaps. A lookup for an id
     * not put there returns null, and that null is passed on to the icon setters as is.
     */
    private lateinit var svgBitmaps: Map<Int, Bitmap?>

    /**
     * 通知按鈕廣播接收器
     */
    private val commandReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Receives broadcasts on the main thread. Every notification branch first checks that the
        // parcelled FileInfo exists and has a URL, and returns after a toast if not, because that
        // URL's hash is the notification id and the cancel-flag key.
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "Notification_Broadcast_Action" -> {
                    //來自通知
                    run {
                        Log.e(
                            "DownloadServiceWithRV2",
                            "BR: " + intent.getIntExtra("Param_Extra_Command_Id", -1)
                        )
                        // The id comes from createActionIntent. A missing extra reads as -1 and
                        // falls through to the empty else.
                        when (intent.getIntExtra("Param_Extra_Command_Id", -1)) {
                            256 -> {
                                //BR:点击下载图标，暂停下载
                                val fileInfo =
                                    intent.getParcelableExtra<FileInfo>("Param_Extra_Parcelable")
                                if (fileInfo == null || fileInfo.downUrl.isEmpty()) {
                                    ToastUtil.showToast(
                                        this@DownloadServiceWithRemoteView2,
                                        "暂停下载出错，下载链接已失效！"
                                    )
                                    return
                                }
                                // The key equals the notification id and the cancel-flag key. For
                                // example, a URL whose hashCode is 1000 is notification 1000.
                                val key = fileInfo.downUrl.hashCode()
                                ImageUtil.getFileName(fileInfo.filePath)
                                ToastUtil.showToast(
                                    this@DownloadServiceWithRemoteView2,
                                    "暂停下载..."
                                )
                                // Setting the flag to true makes the worker thread stop after its
                                // current 1 KB chunk, flush and leave its loop. The partial file
                                // stays on disk so a later resume can ask for the rest with a
                                // Range header.
                                setCancelFlagById(key, true)
                                notificationBuilder.setAutoCancel(true)
                                notificationManager.cancel(key)
                                // The pause notification built from this event carries a content
                                // intent for command 257. Tapping it therefore resumes the
                                // download through the branch below.
                                val pauseEvent = PauseDownloadEvent(fileInfo)
                                updateNotification(pauseEvent)
                                sendLocalBroadcast(pauseEvent)
                            }

                            257 -> {
                                //BR:点击暂停图标，继续下载
                                val fileInfo =
                                    intent.getParcelableExtra<FileInfo>("Param_Extra_Parcelable")
                                if (fileInfo == null || fileInfo.downUrl.isEmpty()) {
                                    ToastUtil.showToast(
                                        this@DownloadServiceWithRemoteView2,
                                        "继续下载出错，下载链接已失效！"
                                    )
                                    return
                                }
                                // Resuming passes append = true, so the new task sends
                                // "bytes=<current file length>-" and appends to the existing file.
                                // runDownloadTask sets the cancel flag back to false before
                                // downloading.
                                queueDownload(fileInfo, true)
                                sendLocalBroadcast(ResumeDownloadEvent(fileInfo))
                            }

                            258 -> {
                                //BR:点击取消图标，取消下载
                                val fileInfo =
                                    intent.getParcelableExtra<FileInfo>("Param_Extra_Parcelable")
                                if (fileInfo == null || fileInfo.downUrl.isEmpty()) {
                                    ToastUtil.showToast(
                                        this@DownloadServiceWithRemoteView2,
                                        "停止下载出错，下载链接已失效！"
                                    )
                                    return
                                }
                                val notificationId = fileInfo.downUrl.hashCode()
                                // Stop works like pause by raising the flag, but the cancel
                                // notification it posts carries no resume intent.
                                setCancelFlagById(notificationId, true)
                                notificationManager.cancel(notificationId)
                                val cancelEvent = CancelDownloadEvent(fileInfo)
                                updateNotification(cancelEvent)
                                sendLocalBroadcast(cancelEvent)
                            }

                            259 -> {
                                //BR:点击通知栏下载情况弹出窗口，取消通知
                                val fileInfo =
                                    intent.getParcelableExtra<FileInfo>("Param_Extra_Parcelable")
                                if (fileInfo == null || fileInfo.downUrl.isEmpty()) {
                                    ToastUtil.showToast(
                                        this@DownloadServiceWithRemoteView2,
                                        "取消通知出错，下载链接已失效！"
                                    )
                                    return
                                }
                                // Command 259 is the delete intent attached to a finished
                                // download's notification. It only removes the notification with
                                // that id.
                                notificationManager.cancel(fileInfo.downUrl.hashCode())
                            }

                            else -> {}
                        }
                    }

                }

                "UI_Broadcast_Action" -> {
                    //来自UI，查询正在下载的数量
                    when (intent.getIntExtra("Param_Extra_Command_Id", -1)) {
                        // A UI query for the number of running downloads. The reply goes out as a
                        // normal app broadcast with command 304 and the count, not through
                        // LocalBroadcastManager.
                        352 -> {
                            val intent = Intent()
                            intent.setAction("Service_Broadcast_Action")
                            intent.putExtra("Param_Extra_Command_Id", 304)
                            intent.putExtra("Param_Extra_Int", countActiveDownloads())
                            sendBroadcast(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Marker looked for in the Content-Disposition header once spaces and quotes are stripped in
     * getDownloadTarget.
     */
    private val fileNamePrefix = "filename="

    /**
     * 文件下载取消標識
     */
    private val cancelFlags: MutableMap<Int, Boolean> = ConcurrentHashMap()

    /**
     * 主线程消息处理
     * @param downloadEvent
     */
    private fun postEvent(downloadEvent: DownloadEvent) {
        // The event travels as a Parcelable in the message's data bundle under the key handleEvent
        // reads. obtainMessage takes the message from the system pool, so no new Message is
        // allocated for each event.
        val message: Message = handler.obtainMessage()
        message.data.putParcelable("Key_Download_File_Info", downloadEvent)
        handler.sendMessage(message)
    }

    /**
     * 按下载链接设置取消標識
     * @param downUrl
     * @param cancel
     */
    @Synchronized
    private fun setCancelFlagByUrl(downUrl: String, cancel: Boolean) {
        // Keyed by the URL's hashCode so it matches the notification ids. true means stop is
        // requested and false means running. The maps is a ConcurrentHashMap, and the method is
        // also synchronized on the service.
        cancelFlags[downUrl.hashCode()] = cancel
    }

    /**
     * Used where only the hashed id is known, such as in the receiver and in releaseResources.
     */
    @Synchronized
    private fun setCancelFlagById(id: Int, cancel: Boolean) {
        cancelFlags[id] = cancel
    }

    /**
     * From API 26 every notification goes through startForeground with that download's id, which
     * keeps the service in the foreground while any download shows. A failing call is only logged.
     * Older versions just post the notification.
     */
    private fun showNotification(notificationId: Int, notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground(notificationId, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            notificationManager.notify(notificationId, notification)
        }
    }

    private fun configureConnection(conn: HttpURLConnection) {
    }

    /**
     * 資源釋放
     */
    private fun releaseResources() {
        //回收位图
        svgBitmaps.forEach { (_, bitmap) ->
            if (bitmap != null && !bitmap.isRecycled)
                // Bitmaps are recycled first, so nothing may draw them after this point. A builder
                // or RemoteViews that still refers to them must not be shown again.
                bitmap.recycle()
        }
        //注銷廣播
        registerCommandReceiver(false)
        //停止所有下載
        cancelFlags.keys.forEach {
            // Raising every flag makes running worker loops leave at their next chunk instead of
            // writing on after the service is gone.
            setCancelFlagById(it, true)
        }
        //關閉線程池
        AppExecutors.shutdownThreadPool()
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setOngoing(false)
        notificationManager.cancelAll()
        // stopForeground(true) also removes the foreground notification. cancelAll above clears
        // the notifications posted with notify.
        stopForeground(true)
    }

    /**
     * Initial expanded layout: status text, zero speed and progress, the cloud image and an empty
     * determinate bar out of 100. The pause button gets its drawable by reflection through the
     * "setCompoundDrawables" method name.
     */
    private fun createBigContentView(): RemoteViews {
        val remoteViews = RemoteViews(packageName, R.layout.item_download_notification2)
        remoteViews.setTextViewText(R.id.tvStatus, "准备下载")
        remoteViews.setTextViewText(R.id.tvSpeed, "0.0KB/s")
        remoteViews.setTextViewText(R.id.tvProgress, "0.0%")
        remoteViews.setTextViewText(R.id.tvTextProgress, "0KB/0KB")
        remoteViews.setImageViewBitmap(R.id.ivBig, svgBitmaps[R.drawable.download_cloud_blue_48])
        remoteViews.setBitmap(
            R.id.btnPause,
            "setCompoundDrawables",
            svgBitmaps[R.drawable.download_pause_blue_24]
        )
        remoteViews.setProgressBar(R.id.pbProgress, 100, 0, false)
        return remoteViews
    }

    /**
     * Reached from onStartCommand. A missing intent, missing FileInfo or empty URL stops with a
     * log and a toast, and nothing is queued.
     */
    private fun createDownload(intent: Intent?) {
        Log.e("DownloadServiceWithRV2", "DownloadServiceWithRV2: createDownload()....." )
        //添加下载任务
        val fileInfo = intent?.getParcelableExtra<FileInfo>(Key_Download_File_Info)
        if (fileInfo == null || fileInfo.downUrl.isEmpty()) {
            Log.e("DownloadServiceWithRV2", "错误【onStartCommand】: 下载参数错误!")
            ToastUtil.showToast(this, "错误：下载参数错误!")
            return
        }
        queueDownload(fileInfo)
    }

    /**
     * 建立默认通知欄，實際下載會根據情況重新設置通知欄內容和狀態
     * @return
     */
    private fun createNotificationBuilder(): NotificationCompat.Builder {
        // Default content shown before any event arrives. The StartDownloadEvent branch of
        // updateNotification resets the same fields, because earlier events may have changed the
        // shared builder.
        return NotificationCompat.Builder(
            this, My_Download_Channel_Id2
        )
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
            .setAutoCancel(false)
            .setSmallIcon(R.drawable.ic_notification_download)
            .setColor(ResourcesCompat.getColor(resources, R.color.main, theme))
            .setDefaults(Notification.DEFAULT_LIGHTS)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setContentTitle("准备下载（点按下拉查看详情）")
            .setContentText("0KB/0KB")
            .setProgress(100, 0, false)
            .setCustomBigContentView(createBigContentView())
    }

    /**
     * 创建通知渠道，适用于Android API 26即Android 8.0及以上版本
     */
    private fun createNotificationChannel() {
        // Channels exist only from Android 8.0 (API 26). Older versions use the builder's own
        // priority and defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // Creating a channel that already exists with the same id is allowed on every start, but
        // its importance cannot be raised later from code.
        val channel = NotificationChannel(
            My_Download_Channel_Id2, My_Download_Named2,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.canBypassDnd() //可否绕过，请勿打扰模式
        channel.enableLights(true)  //闪光
        channel.shouldShowLights()
        channel.lightColor = Color.GREEN
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE) //锁屏显示通知
        channel.setShowBadge(true) //桌面Launcher的消息角标
        channel.setBypassDnd(true)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * 返回通知intent
     * @return
     */
    private fun createActionIntent(intentType: DownloadCommand, data: FileInfo): PendingIntent {
        // Maps the action to the command id that onReceive switches on.
        var command: Int
        when (intentType) {
            DownloadCommand.TYPE_PAUSE -> command = 256

            DownloadCommand.TYPE_STOP -> command = 258

            DownloadCommand.TYPE_RESUME -> command = 257

            DownloadCommand.TYPE_CANCEL -> command = 259

        }
        val intent = Intent()
        intent.setAction("Notification_Broadcast_Action")
        // Setting the package limits delivery to this app's receiver, which is registered as not
        // exported on API 33 and above.
        intent.setPackage(packageName)
        intent.putExtra("Param_Extra_Command_Id", command)
        intent.putExtra("Param_Extra_Parcelable", data)
        Log.e("DownloadServiceWithRV2", "intentType = " + intentType.name + ", command = "+ command)
        //requestCode,如果没有这个参数, 则由于所有PendingIntent对象具有相同的ID, PendingIntent会使用最新的Intent数据, 导致点击后获取到的信息相同
        //故按下载链接与命令区分各个PendingIntent
        var flags = if (intentType == DownloadCommand.TYPE_CANCEL)
            // The cancel intent is a delete intent that fires at most once. The others use
            // UPDATE_CURRENT so a re-issued intent with the same request code carries the newest
            // FileInfo.
            PendingIntent.FLAG_ONE_SHOT
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        // From Android 12 (API 31) a PendingIntent must declare mutability. These intents need no
        // changes from their senders, so they are marked immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // The request code mixes URL and command so each button of each download gets its own
        // PendingIntent. For example, with a hash of 1000, pause is 1256 and stop is 1258. Two
        // pairs whose sums match would share one entry.
        return PendingIntent.getBroadcast(this, data.downUrl.hashCode() + command, intent, flags)
    }

    /**
     * 提作下載文件
     * @param downloadInfo
     * @param appendAction
     */
    private fun queueDownload(downloadInfo: FileInfo, appendAction: Boolean = false) {
        // Returns at once. The download runs later on a pool thread, so the caller never blocks on
        // the network.
        ToastUtil.showToast(this, "已加入下载队列...", false)
        //提交到线程池执行下载
        AppExecutors.threadPool.execute { runDownloadTask(downloadInfo, appendAction) }
    }

    /**
     * Runs on a pool thread. The flag is cleared before the transfer starts so that an earlier
     * pause or stop of the same URL does not end this run at once.
     */
    private fun runDownloadTask(downloadInfo: FileInfo, appendAction: Boolean) {
        setCancelFlagByUrl(downloadInfo.downUrl, false)
        // An empty target path sends the task to downloadFile, which names the file from the
        // response. A given path sends it to downloadFileStreaming, which writes to that path
        // directly.
        if (downloadInfo.filePath==""){
            downloadFile(downloadInfo, appendAction);
        }else{
            downloadFileStreaming(downloadInfo, appendAction)
        }

    }

    /**
     * Called with true in onCreate and with false in releaseResources. unregisterReceiver throws
     * if the receiver is not registered, so the two calls must stay paired.
     */
    private fun registerCommandReceiver(on: Boolean) {
        if (on) {
            val filter = IntentFilter()
            filter.addAction("Notification_Broadcast_Action")
            filter.addAction("UI_Broadcast_Action")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(commandReceiver, filter, RECEIVER_NOT_EXPORTED)
            } else {
                // Only senders holding this app's signature permission reach the receiver
                registerReceiver(commandReceiver, filter, "$packageName.DOWNLOAD_COMMAND", null)
            }
        } else {
            unregisterReceiver(commandReceiver)
        }
    }

    /**
     * Command 305 carries the whole event to listeners inside the process. Only the main-thread
     * paths call it: the receiver and handleEvent.
     */
    private fun sendLocalBroadcast(downloadEvent: DownloadEvent) {
        val intent = Intent()
        intent.setAction("Service_Broadcast_Action")
        intent.putExtra("Param_Extra_Command_Id", 305)
        intent.putExtra("Param_Extra_Parcelable", downloadEvent)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * 更新通知內容及狀態
     * @param downloadEvent
     */
    private fun updateNotification(downloadEvent: DownloadEvent) {
        // Called only on the main thread, from handleEvent or the receiver. Event types with no
        // branch below return without posting anything.
        Log.e("DownloadServiceWithRV2", downloadEvent.javaClass.toString())
        // When the user has turned notifications off, nothing is built or shown. The events are
        // still broadcast by the callers.
        if (!ImageUtil.isNotificationEnabled(this)) return
        // Each download updates its own notification slot because the id is derived from the URL.
        val notificationId = downloadEvent.fileInfo.downUrl.hashCode()
        var content: String = ImageUtil.getFileName(downloadEvent.fileInfo.filePath)
        // Clears a resume intent left from an earlier pause. Only the pause branch sets a new one.
        notificationBuilder.setContentIntent(null)
        when (downloadEvent) {
            is CancelDownloadEvent -> {
                //取消下載
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_download)
                // The large icon comes from svgBitmaps. An id missing from that map gives null,
                // and no large icon is shown.
                notificationBuilder.setLargeIcon(svgBitmaps[R.drawable.download_cancel_blue_24_2])
                notificationBuilder.setContentTitle("下载被取消")
                notificationBuilder.setContentText("文件：$content")
                notificationBuilder.setProgress(0, 0, false)
                notificationBuilder.setCustomBigContentView(null)
            }

            is PauseDownloadEvent -> {
                //下載暫停，顯示立即繼續
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_download)
                notificationBuilder.setLargeIcon(svgBitmaps[R.drawable.download_continue_blue_48])
                notificationBuilder.setContentTitle("下载被暂停，是否还继续下载？")
                notificationBuilder.setContentText("点击后可继续下载：$content")
                notificationBuilder.setProgress(0, 0, false)
                // The whole notification becomes the resume button. Tapping it sends command 257
                // with this FileInfo.
                val continueIntent = createActionIntent(
                    DownloadCommand.TYPE_RESUME, downloadEvent.fileInfo
                )
                notificationBuilder.setContentIntent(continueIntent)
                notificationBuilder.setCustomBigContentView(null)
            }

            is FailureDownloadEvent -> {
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_download_fail)
                notificationBuilder.setLargeIcon(svgBitmaps[R.drawable.download_fail_blue_48])
                notificationBuilder.setContentTitle("下载 $content 失败！")
                notificationBuilder.setContentText("失败详情：" + downloadEvent.errorInfo)
                notificationBuilder.setProgress(0, 0, false)
                notificationBuilder.setCustomBigContentView(null)
            }

            is SuccessDownloadEvent -> {
                // Dismissing the finished notification fires command 259, which only clears that
                // id.
                val cancelledPI = createActionIntent(
                    DownloadCommand.TYPE_CANCEL, downloadEvent.fileInfo
                )
                // Ongoing is turned off so the user can swipe the finished notification away. The
                // next StartDownloadEvent turns it back on for the shared builder.
                notificationBuilder.setOngoing(false)
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_done)
                notificationBuilder.setLargeIcon(svgBitmaps[R.drawable.download_file_blue_48])
                notificationBuilder.setContentTitle(content)
                notificationBuilder.setContentText("下载完成 · " + ToastUtil.formatSize(downloadEvent.totalSize))
                notificationBuilder.setProgress(0, 0, false)
                notificationBuilder.setCustomBigContentView(null)
                notificationBuilder.setDeleteIntent(cancelledPI)
            }

            is StartDownloadEvent -> {
                // Before each start, this removes earlier copies of the app packages whose names
                // come from MediaDataStore in the shared directory.
                val path_str = StoragePaths.shareDir

                //删除apk和tv版apk
                val apkName = path_str + MediaDataStore.getSzzdData()?.newapp?.appname?.trim() //需要删除的文件路径
                val tvApkName = path_str + MediaDataStore.getSzzdData()?.newapptv?.appname?.trim() //需要删除的文件路径

                // Under scoped storage, files are found and deleted through DocumentStorage.
                // Otherwise a path without "storage" in it is first resolved to an sdcard path
                // through FileStorage.
                if (FileStorage.isScopedStorage()) {
                    if (DocumentStorage.isRegularFile(apkName))
                        DocumentStorage.findDocument(apkName)?.delete()
                    if (DocumentStorage.isRegularFile(tvApkName))
                        DocumentStorage.findDocument(tvApkName)?.delete()
                } else {
                    if (FileUtils.isFile(apkName)) {
                        val delFile = if (apkName.indexOf("storage") < 0) FileStorage.getSdcardFilePath(apkName) else apkName
                        FileCleaner.deleteFile(File(delFile))
                    }
                    if (FileUtils.isFile(tvApkName)) {
                        val delFile = if (tvApkName.indexOf("storage") < 0) FileStorage.getSdcardFilePath(tvApkName) else tvApkName
                        FileCleaner.deleteFile(File(delFile))
                    }
                }

                //初始化状态
                notificationBuilder.setWhen(System.currentTimeMillis())
                // Resets the shared builder's state, which an earlier success or failure may have
                // changed, so a new download shows as ongoing and cannot be swiped away.
                notificationBuilder.setOngoing(true)
                notificationBuilder.setAutoCancel(false)
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_download)
                notificationBuilder.setContentTitle("准备下载（点按下拉查看详情）")
                content = "准备下载"
                notificationBuilder.setContentText("0KB/0KB")
                notificationBuilder.setProgress(100, 0, false)
                val remoteViews = RemoteViews(packageName, R.layout.item_download_notification2)
                remoteViews.setTextViewText(R.id.tvStatus, content)
                remoteViews.setTextViewText(R.id.tvSpeed, "0.0KB/s")
                remoteViews.setTextViewText(R.id.tvProgress, "0KB")
                remoteViews.setTextViewText(R.id.tvTextProgress, "0KB/0KB")
                remoteViews.setImageViewBitmap(
                    R.id.ivBig, svgBitmaps[R.drawable.download_cloud_blue_48]
                )
                // An indeterminate bar until the first progress event gives a real percentage.
                remoteViews.setProgressBar(R.id.pbProgress, 100, 0, true)


                //点击下载图标，暂停下载
                val pauseIntent = createActionIntent(DownloadCommand.TYPE_PAUSE, downloadEvent.fileInfo)
                remoteViews.setOnClickPendingIntent(R.id.btnPause, pauseIntent)

                //点击取消图标，停止下载
                val cancelIntent = createActionIntent(DownloadCommand.TYPE_STOP, downloadEvent.fileInfo)
                remoteViews.setOnClickPendingIntent(R.id.btnCancel, cancelIntent)
                notificationBuilder.setCustomBigContentView(remoteViews)
            }

            is ProgressDownloadEvent -> {
                // Finished is shown only when the total is known and reached. With an unknown
                // total of -1, the file name stays as the title.
                val title = if (downloadEvent.totalSize > 0 && downloadEvent.downSize >= downloadEvent.totalSize) "下载完成："+content else content;
                val speed: String = ToastUtil.formatSpeed(downloadEvent.speed)
                // A total of 0 still uses the "known total" string. Only negative totals, such as
                // -1 from getContentLength, use the unknown-size text.
                val text = if (downloadEvent.totalSize >= 0) {
                    getString(
                        R.string.download_text_progress,
                        ToastUtil.formatSize(downloadEvent.downSize),
                        ToastUtil.formatSize(downloadEvent.totalSize)
                    )
                } else {
                    getString(
                        R.string.download_text_progress_with_unknown_total_size,
                        ToastUtil.formatSize(downloadEvent.downSize)
                    )
                }
                // The percentage text is blank when the total is unknown. formatPercent is never
                // called with a zero divisor.
                val progress : String = if (downloadEvent.totalSize > 0) ImageUtil.formatPercent(downloadEvent.downSize, downloadEvent.totalSize) else "";
                // Progress from 0 to 100 in integer steps. For example, 512000 of 2048000 bytes
                // gives 512000*100/2048000 = 25. An unknown total keeps the bar at 0.
                val max = if (downloadEvent.totalSize > 0) (downloadEvent.downSize * 100 / downloadEvent.totalSize).toInt() else 0;

                notificationBuilder.setContentTitle(title)
                notificationBuilder.setContentText(text)
                notificationBuilder.setProgress(100,  max, false)

                val remoteViews = RemoteViews(packageName, R.layout.item_download_notification2)
                remoteViews.setTextViewText(R.id.tvStatus, title)
                remoteViews.setTextViewText(R.id.tvSpeed, speed)
                remoteViews.setTextViewText(R.id.tvProgress, progress)
                remoteViews.setTextViewText(R.id.tvTextProgress, text)
                remoteViews.setImageViewBitmap(
                    R.id.ivBig, svgBitmaps[R.drawable.download_cloud_blue_48]
                )
                remoteViews.setProgressBar(R.id.pbProgress, 100, max, false)

                // Buttons are attached again on every progress update because a new RemoteViews is
                // built each time.
                val continueIntent = createActionIntent(
                    DownloadCommand.TYPE_PAUSE, downloadEvent.fileInfo
                )
                remoteViews.setOnClickPendingIntent(R.id.btnPause, continueIntent)

                val cancelIntent = createActionIntent(
                    DownloadCommand.TYPE_STOP, downloadEvent.fileInfo
                )
                remoteViews.setOnClickPendingIntent(R.id.btnCancel, cancelIntent)
                notificationBuilder.setCustomBigContentView(remoteViews)

            }

            else -> return
        }
        // The notification is built from whatever the shared builder holds now, including fields
        // that this call did not set.
        val notification = notificationBuilder.build()
        showNotification(notificationId, notification);
    }

    /**
     * 下載文件
     * @param downloadInfo
     * @param append true表示啟用斷點續傳
     */
    private fun downloadFile(downloadInfo: FileInfo, append: Boolean) {
        // Worker-thread transfer used when the target path is empty. The file name then comes from
        // Content-Disposition or the URL.
        Log.e("DownloadServiceWithRV2","downloadFile..........")
        val downUrl = downloadInfo.downUrl
        var tempFileInfo: FileInfo = downloadInfo
        // For a fresh download whose file does not exist yet, the start event carries a name taken
        // from the URL. updateNotification can then show something before the real path is known.
        if (!append && !File(downloadInfo.filePath).exists()) {//不是斷點續傳且文件不存在
            tempFileInfo = FileInfo(downUrl, ImageUtil.getFileNameOrEmpty(downUrl))
        }
        // Posted before any network work, so the notification appears even if the connection
        // fails.
        postEvent(StartDownloadEvent(tempFileInfo))
        var conn: HttpURLConnection? = null
        var output: OutputStream? = null
        try {
            StatisticsReporter.report(downUrl)
            conn = URL(downUrl).openConnection() as HttpURLConnection

            // 啟用斷點續傳
            if (append) {
                val fileLength = File(downloadInfo.filePath).length()
                // Asks the server for the bytes after those already on disk. For example, a
                // 4096-byte partial file sends "bytes=4096-".
                conn.setRequestProperty("Range", "bytes=$fileLength-")
            }
            // Only the connect timeout is set. responseCode below then performs the request.
            conn.setConnectTimeout(15000)
            val respCode = conn.responseCode
            // Only 404 is turned into a failure here. Other codes carry on to reading the body.
            if (respCode == 404) {
                postEvent(FailureDownloadEvent(tempFileInfo, "Http错误码: $respCode"))
                conn.disconnect()
                return
            }
            //已被取消
            if (isCancelled(downUrl)) {
                // A stop that arrives during connecting ends the task quietly, with no further
                // event.
                conn.disconnect()
                return
            }

            // 獲取文件儲存的位置
            var filePath : String?;
            // An empty path means the name must come from the response header, falling back to the
            // URL.
            if (downloadInfo.filePath.isEmpty()) {
                filePath = getDownloadTarget(conn.getHeaderField("content-disposition"), downUrl)
            } else {
                filePath = downloadInfo.filePath
            }
            if (filePath == null || filePath.isEmpty()) {
                postEvent(FailureDownloadEvent(tempFileInfo, "获取下載文件名失败"))
                conn.disconnect()
                return
            }

            //创建儲存文件
            if (!FileStorage.ensureFilePath(filePath)) {
                // FileStorage has to prepare the path before writing. If it cannot, the task ends
                // with a failure event.
                postEvent(FailureDownloadEvent(tempFileInfo, "創建下載文件失败"))
                conn.disconnect()
                return
            }
            configureConnection(conn)
            // getContentLength returns -1 when the length is unknown, which sends the transfer to
            // the second loop. With a Range request, it is the length of the remaining part only.
            val fileSize = conn.getContentLength().toLong() //获取文件号总大小(getContentLengthLong为API 24的方法)
            val `is` = conn.getInputStream()
            tempFileInfo = FileInfo(downUrl, filePath)
            // The stream appends when resuming. A null stream means the file could not be opened
            // and ends in a failure event.
            val dos: DataOutputStream? = FileStorage.openDataOutput(tempFileInfo.filePath, append)
            output = dos
            if (dos == null) {
                postEvent(FailureDownloadEvent(tempFileInfo, "获取文件下载流失败"))
                conn.disconnect()
                return
            }
            // Reads in 1 KB chunks. After each chunk, the loop checks for a stop and for a due
            // progress update.
            val data = ByteArray(1024)
            var len = 0
            var totalSize: Long = 0
            var currentSecond: Long
            var lastSecond: Long
            var lastSize: Long = 0 //上次通知progress时已下載的大小
            val startDate = Date()
            lastSecond = startDate.time
            // With a known length the loop ends when the byte count reaches fileSize. Bytes
            // counted start at 0 for this request even when appending.
            if (fileSize > 0) {
                // Exact equality is the loop guard. The >= test inside posts success and breaks
                // once the count reaches or passes the size.
                while (totalSize != fileSize) {
                    len = `is`.read(data)
                    if (len == -1) break
                    dos.write(data, 0, len)
                    totalSize += len.toLong()
                    //通知progress
                    val endDate = Date()
                    currentSecond = endDate.time
                    val timeSpent = currentSecond - lastSecond //耗時
                    val cancelled = isCancelled(downUrl) //下載是否被停止
                    // Reaching the size posts one last progress event when time has passed since
                    // the last one, because timeSpent divides. Success is posted even if a stop
                    // arrived during the last chunk.
                    if (totalSize >= fileSize) {
                        // Speed is bytes since the last report per second. For example, 300000
                        // bytes in 600 ms gives 300000*1000/600 = 500000 B/s. Elapsed time is
                        // whole seconds since start.
                        if (!cancelled && timeSpent > 0) {
                            postEvent(
                                ProgressDownloadEvent(
                                    tempFileInfo,
                                    totalSize,
                                    fileSize,
                                    (endDate.time - startDate.time) / 1000,
                                    (totalSize - lastSize) * 1000 / timeSpent
                                )
                            )
                        }
                        postEvent(SuccessDownloadEvent(tempFileInfo, fileSize))
                        break
                    } else if (timeSpent >= 500) {
                        //下載未結束，平均500ms发送一次progress;如果是用户取消了下載，不发生progress
                        if (!cancelled) {
                            postEvent(
                                ProgressDownloadEvent(
                                    tempFileInfo,
                                    totalSize,
                                    fileSize,
                                    (endDate.time - startDate.time) / 1000,
                                    (totalSize - lastSize) * 1000 / timeSpent
                                )
                            )
                        }
                        // The window restarts only when a report was due, so each speed figure
                        // covers about 500 ms or more.
                        lastSecond = endDate.time
                        lastSize = totalSize
                    }
                    // On a stop, the data read so far is flushed and no success event is posted.
                    // The partial file stays for a later append.
                    if (cancelled) {
                        dos.flush()
                        break
                    }
                }
            } else {
                // With an unknown length, the loop reads until end of stream or a stop. endDate
                // and timeSpent live outside the loop so the final report can use them.
                var endDate = startDate
                var timeSpent: Long = 0
                // The assignment inside also() keeps the last read result in len. It is -1 only
                // when the stream really ended, and the success check below depends on that.
                while (`is`.read(data).also { len = it } != -1) {
                    dos.write(data, 0, len)
                    totalSize += len.toLong()
                    endDate = Date()
                    currentSecond = endDate.time
                    timeSpent = currentSecond - lastSecond //耗時
                    val cancelled = isCancelled(downUrl) //下載是否被停止
                    if (timeSpent >= 500) {
                        //下載未結束，平均500ms发生一次progress;如果是用户取消了下載，不发生progress
                        if (!cancelled) {
                            postEvent(
                                ProgressDownloadEvent(
                                    tempFileInfo,
                                    totalSize,
                                    fileSize,
                                    (endDate.time - startDate.time) / 1000,
                                    (totalSize - lastSize) * 1000 / timeSpent
                                )
                            )
                        }
                        lastSecond = endDate.time
                        lastSize = totalSize
                    }
                    if (cancelled) {
                        dos.flush()
                        break
                    }
                }
                // After the loop, one final progress event gives the exact byte count. The speed
                // is 0 if no time passed since the last report.
                dos.flush()
                if (!isCancelled(downUrl)) postEvent(
                    ProgressDownloadEvent(
                        tempFileInfo, totalSize, fileSize, (endDate.time - startDate.time) / 1000,
                        if (timeSpent > 0) (totalSize - lastSize) * 1000 / timeSpent else 0
                    )
                )
                // Success needs at least one byte and a loop that ended on end of stream. A loop
                // that ended on a stop leaves len positive, so no success is posted.
                if (totalSize > 0 && len == -1) {
                    postEvent(SuccessDownloadEvent(tempFileInfo, totalSize))
                }
            }
            // These closes run only on the normal path. The catch below closes the output and
            // disconnects the connection.
            conn.disconnect()
            `is`.close()
            dos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("DownloadServiceWithRV2", "DownloadService == " + e.message);
            // Any exception, such as a network, I/O or malformed URL error, becomes a failure
            // event carrying the exception message, or a fallback text when the message is null.
            postEvent(FailureDownloadEvent(tempFileInfo, e.message ?: "未知错误"))
            output?.close()
            conn?.disconnect()
        }
    }

    /**
     * Worker-thread transfer used when the caller supplied the target path. The connection, events
     * and loops follow downloadFile, but the file is written through FileOutputStream.
     */
    private fun downloadFileStreaming(downloadInfo: FileInfo, append: Boolean) {
        Log.e("DownloadServiceWithRV2","downloadFile..........")
        val downUrl = downloadInfo.downUrl
        var tempFileInfo: FileInfo = downloadInfo
        if (!append && !File(downloadInfo.filePath).exists()) {//不是斷點續傳且文件不存在
            tempFileInfo = FileInfo(downUrl, ImageUtil.getFileNameOrEmpty(downUrl))
        }
        postEvent(StartDownloadEvent(tempFileInfo))
        var conn: HttpURLConnection? = null
        var output: OutputStream? = null
        try {
            StatisticsReporter.report(downUrl)
            conn = URL(downUrl).openConnection() as HttpURLConnection

            // 啟用斷點續傳
            if (append) {
                val fileLength = File(downloadInfo.filePath).length()
                conn.setRequestProperty("Range", "bytes=$fileLength-")
            }
            conn.setConnectTimeout(15000)
            val respCode = conn.responseCode
            if (respCode == 404) {
                postEvent(FailureDownloadEvent(tempFileInfo, "Http错误码: $respCode"))
                conn.disconnect()
                return
            }
            //已被取消
            if (isCancelled(downUrl)) {
                conn.disconnect()
                return
            }

            // 獲取文件儲存的位置
            val filePath = if (downloadInfo.filePath.isEmpty()) {
                getDownloadTarget(conn.getHeaderField("content-disposition"), downUrl)
            } else {
                downloadInfo.filePath
            }
            if (filePath == null || filePath.isEmpty()) {
                postEvent(FailureDownloadEvent(tempFileInfo, "获取下載文件名失败"))
                conn.disconnect()
                return
            }

            configureConnection(conn)
            val fileSize = conn.getContentLength().toLong() //FileSize
            val `is` = conn.getInputStream()
            // The file written is the one in downloadInfo.filePath. Here the filePath value
            // checked above equals it, because this method runs only when that path is non-empty.
            val filePathUrl = downloadInfo.filePath
            tempFileInfo = FileInfo(downUrl, filePathUrl)
            val file = File(tempFileInfo.filePath)
            // A fresh download (no append) deletes any old file, so the new content does not mix
            // with stale bytes. A resume keeps the file and appends to it.
            if (file.exists() && !append)
                file.delete()
            // Either the file already exists for appending or it must be created now. If neither
            // holds, the task ends with a failure event.
            val fileCreated = file.exists() || file.createNewFile()
            if (!fileCreated) {
                postEvent(FailureDownloadEvent(tempFileInfo, "創建下載文件失败"))
                conn.disconnect()
                return
            }
            // The second argument opens the file in append mode when resuming, which matches the
            // Range header sent earlier.
            val fos = FileOutputStream(File(tempFileInfo.filePath), append)
            output = fos
            val data = ByteArray(1024)
            var len = 0
            var totalSize = 0L
            var sent = 0L //上次通知progress时已下載的大小
            val startDate = Date()
            var lastSent = startDate.time //上次通知progress的時間
            // The same reporting rules as downloadFile: a report when the known size is reached,
            // otherwise every 500 ms or more, and none after a stop.
            if (fileSize > 0) {
                while (totalSize != fileSize) {
                    len = `is`.read(data)
                    if (len == -1) break
                    fos.write(data, 0, len)
                    totalSize += len.toLong()
                    val endDate = Date()
                    val timeSpent = endDate.time - lastSent //耗時
                    val isCancelled = isCancelled(downUrl) //下載是否被停止
                    if (totalSize >= fileSize) {
                        if (!isCancelled && timeSpent > 0) {
                            postEvent(
                                ProgressDownloadEvent(
                                    tempFileInfo,
                                    totalSize,
                                    fileSize,
                                    (endDate.time - startDate.time) / 1000,
                                    (totalSize - sent) * 1000 / timeSpent
                                )
                            )
                        }
                        postEvent(SuccessDownloadEvent(tempFileInfo, fileSize))
                        break
                    } else if (timeSpent >= 500) {
                        //下載未結束，平均500ms发送一次progress
                        if (!isCancelled) {
                            postEvent(
                                ProgressDownloadEvent(
                                    tempFileInfo,
                                    totalSize,
                                    fileSize,
                                    (endDate.time - startDate.time) / 1000,
                                    (totalSize - sent) * 1000 / timeSpent
                                )
                            )
                        }
                        lastSent = endDate.time
                        sent = totalSize
                    }
                    if (isCancelled) {
                        fos.flush()
                        break
                    }
                }
            } else {
                // Unknown-length branch. len keeps the last read result so end of stream can be
                // told apart from a stop.
                var endDate = startDate
                var timeSpent = 0L
                while (`is`.read(data).also { len = it } != -1) {
                    fos.write(data, 0, len)
                    totalSize += len.toLong()
                    endDate = Date()
                    timeSpent = endDate.time - lastSent //耗時
                    val isCancelled = isCancelled(downUrl) //下載是否被停止
                    if (timeSpent >= 500) {
                        //下載未結束，平均500ms发生一次progress
                        if (!isCancelled) {
                            postEvent(
                                ProgressDownloadEvent(
                                    tempFileInfo,
                                    totalSize,
                                    fileSize,
                                    (endDate.time - startDate.time) / 1000,
                                    (totalSize - sent) * 1000 / timeSpent
                                )
                            )
                        }
                        lastSent = endDate.time
                        sent = totalSize
                    }
                    if (isCancelled) {
                        fos.flush()
                        break
                    }
                }
                fos.flush()
                if (!isCancelled(downUrl)) postEvent(
                    ProgressDownloadEvent(
                        tempFileInfo, totalSize, fileSize, (endDate.time - startDate.time) / 1000,
                        if (timeSpent > 0) (totalSize - sent) * 1000 / timeSpent else 0
                    )
                )
                // Success only when bytes arrived and the stream ended. A stopped transfer posts
                // neither success nor failure.
                if (totalSize > 0 && len == -1) {
                    postEvent(
                        SuccessDownloadEvent(tempFileInfo, totalSize)
                    )
                }
            }
            conn.disconnect()
            `is`.close()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("DownloadServiceWithRV2", "DownloadService == " + e.message);
            postEvent(FailureDownloadEvent(tempFileInfo, e.message ?: "未知错误"))
            output?.close()
            conn?.disconnect()
        }
    }

    /**
     * 获取下载文件的保存路径，文件名取自content-disposition报头或下载链接
     * @return 文件名为空时返回null
     */
    private fun getDownloadTarget(contentDisposition: String?, downUrl: String): String? {
        // Header names win over URL names. An empty result means the download cannot be saved.
        var fileName = ""
        if (contentDisposition != null && contentDisposition.isNotEmpty()) {
            // Spaces, double quotes and single quotes are all stripped first. For example,
            // attachment; filename="a b.apk" becomes attachment;filename=ab.apk, and the name read
            // after the marker is ab.apk.
            val header = Regex("[ \"']").replace(contentDisposition, "")
            val startIndex = header.indexOf(fileNamePrefix)
            if (startIndex != -1) {
                // File(...).name keeps only the last path part, so a header value such as ../x.apk
                // yields x.apk. A bare "." or ".." is dropped next.
                fileName = File(header.substring(startIndex + fileNamePrefix.length)).name
                if (fileName == "." || fileName == "..") {
                    fileName = ""
                }
            }
        }
        // Fallback to the name ImageUtil takes from the URL.
        if (fileName.isEmpty()) {
            fileName = ImageUtil.getUrlFileName(downUrl)
        }
        if (fileName.isEmpty()) {
            Log.e("DownloadServiceWithRV2","getDownloadTarget() gets a EMPTY fileName!!!");
            return null
        }
        // Every saved file goes into the shared directory from StoragePaths.
        return StoragePaths.shareDir + fileName
    }

    /**
     * Counts flags that are false, meaning running downloads. Finished and failed downloads are
     * removed from the map, and paused or stopped ones stay as true, so none of them are counted.
     */
    private fun countActiveDownloads(): Int {
        return cancelFlags.values.count { !it }
    }

    /**
     * An unknown URL counts as not cancelled, so a task runs until a flag is raised for its hash.
     */
    private fun isCancelled(downUrl: String): Boolean {
        return cancelFlags[downUrl.hashCode()] ?: false
    }

    /**
     * 接收主线程消息，处理下載事件
     * @param message
     */
    private fun handleEvent(message: Message) {
        // Runs on the main thread through EventHandler. A message without an event is ignored.
        val downloadEvent =
            message.data.getParcelable<DownloadEvent>("Key_Download_File_Info") ?: return
        // The same hashed key used for the notification id and the cancel flag.
        val key = downloadEvent.fileInfo.downUrl.hashCode()
        ImageUtil.getFileName(downloadEvent.fileInfo.filePath).length
        if (downloadEvent is StartDownloadEvent) {
            Log.e("DownloadServiceWithRV2", "...StartDownloadEvent...")
            ToastUtil.showToast(this, "开始下载...")
            updateNotification(downloadEvent)
            sendLocalBroadcast(downloadEvent)
        } else if (downloadEvent is ProgressDownloadEvent) {
            val percent = if (downloadEvent.totalSize == -1L) "" else ImageUtil.formatPercent(
                downloadEvent.downSize, downloadEvent.totalSize
            )
            Log.e(
                "DownloadServiceWithRV2",
                "...ProgressDownloadEvent: " + downloadEvent.fileInfo.downUrl + " ->" + percent
            )
            updateNotification(downloadEvent)
        } else if (downloadEvent is SuccessDownloadEvent) {
            Log.e(
                "DownloadServiceWithRV2",
                "...SuccessDownloadEvent[" + downloadEvent.fileInfo.filePath + "]..."
            )
            ToastUtil.showToast(
                this,
                "成功下载：\n保存位置：" + downloadEvent.fileInfo.filePath
            )
            // A finished download's flag is removed so it no longer counts as active, and it
            // cannot stop a later run of the same URL.
            cancelFlags.remove(key)
            notificationBuilder.setAutoCancel(true)
            updateNotification(downloadEvent)
            sendLocalBroadcast(downloadEvent)
        } else if (downloadEvent is FailureDownloadEvent) {
            Log.e(
                "DownloadServiceWithRV2",
                "...FailureDownloadEvent... 原因：" + downloadEvent.errorInfo
            )
            ToastUtil.showToast(this, "下载失败...")
            // The failure notification is posted first. Then the flag is dropped and the id is
            // cancelled, in that order.
            updateNotification(downloadEvent)
            cancelFlags.remove(key)
            notificationBuilder.setAutoCancel(true)
            notificationManager.cancel(key)
            sendLocalBroadcast(downloadEvent)
        } else if (downloadEvent is CancelDownloadEvent) {
            Log.e("DownloadServiceWithRV2", "...CancelDownloadEvent...")
            ToastUtil.showToast(this, "取消下载...")
            // Cancel events only clear the notification here. The receiver's stop path builds the
            // "cancelled" notification itself.
            notificationBuilder.setAutoCancel(true)
            notificationManager.cancel(key) //取消單個狀態欄
        }
    }

    /**
     * Fills svgBitmaps once in onCreate, before createNotificationBuilder needs the cloud bitmap.
     * Each key is a 48-size drawable id and its value is decoded from the matching 24-size
     * resource.
     */
    private fun initSvgBitmaps() {
        svgBitmaps = mapOf(
            R.drawable.download_cloud_blue_48 to ImageUtil.getBitmapFromResource(R.drawable.ic_download_cloud_blue_24),
            R.drawable.download_continue_blue_48 to ImageUtil.getBitmapFromResource(R.drawable.ic_download_continue_blue_24),
            R.drawable.download_file_blue_48 to ImageUtil.getBitmapFromResource(R.drawable.ic_download_file_blue_24)
        )
    }

    /**
     * Handler on the main looper that sends each message to handleEvent.
     */
    private class EventHandler(service: Service) : Handler(Looper.getMainLooper()) {
        /**
         * A weak reference, so messages still queued do not keep a destroyed service alive. Once
         * the service is collected, messages are dropped.
         */
        private val serviceRef = WeakReference(service);

        override fun handleMessage(msg: Message) {
            Log.i("DownloadServiceWithRV2", msg.toString());
            // The message is dropped when the service is gone, and the cast below skips anything
            // that is not this service.
            if (serviceRef.get() == null) return;

            (serviceRef.get() as DownloadServiceWithRemoteView2?)?.let {
                it.handleEvent(msg);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Order matters. Bitmaps come before the builder's big view, the manager before channel
     * creation, and the handler is set before any download can post an event. Downloads can only
     * start from onStartCommand, which runs after this method.
     */
    override fun onCreate() {
        super.onCreate()
        initSvgBitmaps()
        registerCommandReceiver(true)
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()
        // Built once and reused for every download, so its state is shared among them.
        notificationBuilder = createNotificationBuilder()
        handler = EventHandler(this)
    }

    override fun onDestroy() {
        // Releases resources before the superclass. This stops every worker loop and clears all
        // notifications.
        releaseResources()
        super.onDestroy()
    }

    /**
     * Returns null, so the service cannot be bound. It is driven only by start intents and
     * broadcasts.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * A null intent or action maps to "" and does nothing. The start action queues a download and
     * the stop action ends the service through stopSelf, which leads to onDestroy.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("DownloadServiceWithRV2", "DownloadServiceWithRV2: onStartCommand..." + intent?.action)
        val action: String = intent?.action ?: ""
        when (action) {
            "Service_Command_Start_Download"
                -> createDownload(intent)

            "Service_Command_Stop_Service"
                -> stopSelf()

            else -> {}
        }
        // Returns the default result from Service, so the service is not told to skip restarts.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The channel id must be the same in createNotificationChannel and createNotificationBuilder,
     * or notifications on API 26 and above have no channel. The key names the FileInfo extra in
     * start intents.
     */
    companion object {
        private const val Key_Download_File_Info = "Key_Download_File_Info"
        private const val My_Download_Channel_Id2 = "My_Download_Channel_2"
        private const val My_Download_Named2 = "My_Download_Name_2"
    }
}
