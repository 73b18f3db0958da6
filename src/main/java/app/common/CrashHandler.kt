/*
 * Installs a process-wide handler for uncaught exceptions that shows a toast, writes a crash
 * report with device details and stack traces under the app's external files directory, and then
 * kills the process. Building the object registers it, so the companion's init or getInstance must
 * run once before crashes are to be caught, and later calls return the same instance. When an
 * exception arrives, handleException fills deviceInfo through collectDeviceInfo and then
 * saveCrashLog builds and writes the report. After that the thread sleeps and the process exits.
 */
package app.common

import android.content.Context
import android.os.Build
import app.file.FileUtils
import app.util.ToastUtil
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import kotlin.system.exitProcess
import org.s112.szmj.R

/* 未捕获异常处理类：异常信息收集与存储
 */
class CrashHandler(context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Kept for the life of the process, because the singleton is never cleared; every toast,
     * string lookup and the log directory come from it.
     */
    private val appContext = context
    //系统默认的异常处理(默认情况下，系统会终止当前的异常程序)
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    // 用来存储设备信息
    private val deviceInfo = HashMap<String, String>()

    /**
     * getInstance creates the single instance under a lock on the companion and checks it twice,
     * so concurrent first calls build only one handler.
     */
    companion object {
        private var instance: CrashHandler? = null

        fun getInstance(context: Context): CrashHandler = instance ?: synchronized(this) {
            instance ?: CrashHandler(context).also { instance = it }
        }

        fun init(context: Context) {
            getInstance(context)
        }
    }

    /**
     * This runs after the property initializers above, so defaultHandler has already captured the
     * previous default handler before this instance replaces it.
     */
    init {
        //将当前实例设置给系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 处理未捕获的异常
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        // handleException returns false only for a null throwable and e is non-null here, so the
        // report-then-kill branch is the one taken; the saved default handler is used only when
        // handleException declines.
        if (!handleException(e) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(t, e)
        } else {
            //暂停3秒，给程序处理异常提供足够的时间
            try {
                // The pause gives the toasts time to appear before the process is killed.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            //退出程序，关闭当前线程所有的资源，关闭虚拟机
            android.os.Process.killProcess(android.os.Process.myPid())
            // killProcess normally ends the process at once; exitProcess(1) stops the VM if
            // execution still reaches this point.
            exitProcess(1)
        }
    }

    /**
     * 自定义错误处理，收集设备信息并保存异常日志
     */
    private fun handleException(e: Throwable?): Boolean {
        if (e == null) return false
        ToastUtil.showToast(appContext, appContext.getString(R.string.application_exception), false)
        collectDeviceInfo(appContext)  //收集设备信息
        saveCrashLog(e)
        return true //如果处理了异常返回true;否则返回false
    }

    /**
     * 收集设备信息
     */
    private fun collectDeviceInfo(ctx: Context) {
        // Keys are overwritten on each call, so the map always holds just these five entries.
        deviceInfo["versionName"] = ctx.getString(R.string.version_name)
        deviceInfo["BuildSdkInt"] = Build.VERSION.SDK_INT.toString()
        deviceInfo["BuildDevice"] = Build.DEVICE
        deviceInfo["BuildModel"] = Build.MODEL
        deviceInfo["BuildManufacture"] = Build.MANUFACTURER
    }

    /**
     * 保存错误信息至异常日志文件
     * @param ex
     */
    private fun saveCrashLog(ex: Throwable?) {
        // The report is a device section of key=value lines in HashMap iteration order, a blank
        // line, and then the exception section.
        val sb = StringBuffer()
        sb.append("======Part 1: Device Info======\n")
        for ((key, value) in deviceInfo) {
            sb.append(key + "=" + value + "\n")
        }
        sb.append("\n")
        sb.append("======Part 2: Exception Info======\n")
        val result: String = when (ex) {
            null -> "---未知系统异常---"
            else -> {
                val writer = StringWriter()
                val printWriter = PrintWriter(writer)
                //使用printStackTrace()导关联异常把信息打印到当前流中，再把此流传递给writer即可。
                //使用getMessage只能获取部分异常信息。我们需要完整的异常信息，有利于后续的bug解决。例如：getMessage-->java.lang.Exception
                ex.printStackTrace(printWriter)
                // After the top-level trace, each throwable down the cause chain has its own trace
                // appended, stopping at the first null cause.
                var cause = ex.cause //异常关联
                while (cause != null) {//循环获取关联异常，使用printStackTrace()直接打印信息
                    cause.printStackTrace(printWriter)
                    cause = cause.cause
                }
                // Closing the PrintWriter flushes it, so writer holds the complete text when it is
                // read.
                printWriter.close()
                writer.toString()
            }
        }
        sb.append(result)

        //保存文件
        val dir = appContext.getExternalFilesDir(null)
        // getExternalFilesDir returns null when shared storage is unavailable; the report is then
        // dropped and only a long toast is shown.
        if (dir == null || !dir.exists()) {
            //文件无法保存-弹出消息
            val str = "保存异常日志的目录不存在，请检查是否插入了外置存储卡"
            ToastUtil.showToast(appContext, str, true, false)
            return
        }

        val timestamp = DateUtils.formatDate(Date(), DateUtils.dateTimeFormat)
        // The child name starts with a separator, but File still resolves it inside dir, so the
        // log sits directly in dir and is named after the current time in
        // DateUtils.dateTimeFormat.
        val dest = File(dir, "/异常日志-[$timestamp].log")
        // The result of the write is reported both ways, by toast and by an error log line.
        val isSuccess = FileUtils.writeBytesToFile(dest, sb.toString().toByteArray(), false)
        val str = "保存异常日志：$dest，结果：${if (isSuccess) "成功！" else "出错！"}"
        ToastUtil.showToast(appContext, str, false)
        Logger.errorWithTag("CrashHandler", str)
    }


}
