/*
 * Collects static helpers that share no state. They parse paths and URLs for file names and
 * extensions, pick a cache directory, format progress percentages and compare dotted versions.
 * Other helpers do Android tasks: opening the write-settings screen, checking notification
 * permission, turning a drawable into a Bitmap, reading the app label and building an APK install
 * intent. The bitmap helper reads MyApp.appContext, and the rest use the Context passed in.
 */
package app.common

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.download.event.FileInfo
import app.util.ToastUtil
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.text.DecimalFormat
import org.s112.szmj.R
import org.dravenex.szmj.MyApp

object ImageUtil {

    /**
     * 根据文件路径获取真实的文件名
     */
    fun getFileName(filePath: String): String {
        // This takes the text after the last separator, so "/a/b/c.txt" gives "c.txt"; with no
        // separator, lastIndexOf gives -1 and the whole string is returned.
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1)
    }

    /**
     * 获取自定义管理器的文件路径
     */
    fun getDiskCachePath(context: Context): String {
        Logger.print("PROCESS: getDiskCachePath()...............")
        val cachePath: String
        // The external cache is used when storage is mounted or built in, with a fall back to the
        // internal cache when externalCacheDir is null.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable()
        ) {
            cachePath = context.externalCacheDir?.path
                ?: context.cacheDir.path
        } else {
            cachePath = context.cacheDir.path
        }
        return cachePath
    }


    /*get the file name if the url has an extension*/
    fun getFileNameOrEmpty(fileUrl: String): String {
        return if (hasFileExtension(fileUrl)) getUrlFileName(fileUrl) else ""
    }

    /** check input url has file extension*/
    fun hasFileExtension(url: String): Boolean {
        // Only the text after the last slash is examined, and anything after its last dot counts:
        // "a.png?v=1" has extension "png?v=1", "a." has none, and ".bashrc" passes because a dot
        // at position 0 is accepted.
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val slashPos = fileName.lastIndexOf(".")
        if (slashPos == -1) return false
        val extension = fileName.substring(slashPos + 1)
        return extension.length > 0
    }

    /**
     * get url extension
     */
    fun getFileExtension(url: String): String {
        val imageURL = url.substring(url.lastIndexOf("/") + 1)
        val extensionSlashPos = imageURL.lastIndexOf(".")
        // The dot and everything after it are kept, query included: "a.png" gives ".png" and
        // "a.png?v=1" gives ".png?v=1"; a leading dot as in ".bashrc" fails the > 0 test, unlike
        // in hasFileExtension.
        return if (extensionSlashPos > 0) imageURL.substring(extensionSlashPos) else ""
    }

    /**
     * get file name from input url, without the query part
     */
    fun getUrlFileName(url: String): String {
        var imageURL = url.substring(url.lastIndexOf("/") + 1)
        val extensionSlashPos = imageURL.indexOf("?")
        // A ? at position 0 is not treated as a query start, so "?x=1" is returned unchanged.
        if (extensionSlashPos > 0) imageURL = imageURL.substring(0, extensionSlashPos)
        return imageURL
    }

    /**
     * parse int percent
     *
     * @param current
     * @param total
     * @return 0.0%-100.0%
     */
    fun formatPercent(current: Long, total: Long): String {
        // The pattern scales the ratio by 100 and keeps one decimal, so 512 of 1024 gives "50.0%";
        // rounding follows DecimalFormat's default mode.
        return DecimalFormat("0.0%").format(current.toDouble() / total.toDouble())
    }

    /**
     * 版本号比较：oldVersion < newVersion
     */
    fun isNewerVersion(oldVersion: String, newVersion: String): Boolean {
        Logger.print("old=$oldVersion, new=$newVersion")
        // Only segments made wholly of digits are kept, so "1.2.3-beta" keeps just 1 and 2, fails
        // the three-part check below, and returns false.
        val oldVersionStringList = oldVersion.split(".").filter { Regex("\\d+").matches(it) }
        val newVersionStringList = newVersion.split(".").filter { Regex("\\d+").matches(it) }
        if (oldVersionStringList.size != 3 || newVersionStringList.size != 3) return false
        // Each position gets new minus old: old 1.2.3 and new 1.3.0 give [0, 1, -3], and the first
        // non-zero entry, 1, is positive, so the result is true; equal versions give all zeros and
        // false.
        val needUpdateIntList = newVersionStringList.mapIndexed { index, s ->
            s.toInt() - oldVersionStringList[index].toInt()
        }
        //是否存在每位上新版本大于旧版本情况
        val result = needUpdateIntList.firstOrNull { it != 0 } ?: return false
        return result > 0
    }

    fun openWriteSettings(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        intent.data = Uri.parse("package:" + context.applicationContext.packageName)
        // NEW_TASK lets the screen start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 检测通知是否被允许
     */
    fun isNotificationEnabled(context: Context): Boolean {
        // From API 24 NotificationManager answers directly; older versions go through reflection
        // on AppOpsManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return manager.areNotificationsEnabled()
        } else {
            val mAppOps: AppOpsManager? = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val appInfo = context.applicationInfo
            val pkg = context.applicationContext.packageName
            val uid = appInfo.uid
            val appOpsClass: Class<*>?
            try {
                appOpsClass = Class.forName(AppOpsManager::class.java.name)
                val checkOpNoThrowMethod = appOpsClass.getMethod(
                    "checkOpNoThrow",
                    Integer.TYPE,
                    Integer.TYPE,
                    String::class.java
                )
                val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                // OP_POST_NOTIFICATION is a static field, so the argument to get is ignored and
                // the field's int op code is read.
                val value = opPostNotificationValue.get(Int::class.java) as Int
                // checkOpNoThrow takes the op, the uid and the package, and only MODE_ALLOWED
                // counts as enabled.
                return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED
            } catch (e: NoSuchMethodException) {
            } catch (e: NoSuchFieldException) {
            } catch (e: InvocationTargetException) {
            } catch (e: IllegalAccessException) {
            } catch (e: RuntimeException) {
            } catch (e: ClassNotFoundException) {
            }
            //反射检测失败时视为通知已允许
            return true
        }
    }

    /**
     *矢量图转bitmap
     */
    @SuppressLint("RestrictedApi")
    fun getBitmapFromResource(vectorDrawableId: Int): Bitmap? {
        var bitmap: Bitmap?
        val drawable = ContextCompat.getDrawable(MyApp.appContext, vectorDrawableId)
        // A BitmapDrawable hands back its own existing bitmap rather than a copy.
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap //转换成bitmap
        } else if (drawable is VectorDrawable || drawable is VectorDrawableCompat) {
            // Vectors are drawn once at their intrinsic pixel size into a new ARGB_8888 bitmap,
            // with bounds set to the whole canvas so the image fills it.
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        } else {
            // Any other drawable type, or a null from getDrawable, ends here with null and a
            // toast.
            bitmap = null
            Log.e("CommonUtil", "getBitmapFromDrawable = null")
            ToastUtil.showToast(MyApp.appContext, "转换svg至bitmap出错！")
        }
        return bitmap
    }

    fun getAppName(context: Context): String {
        // The name is looked up from the label's string resource; the !! throws if the package
        // info has no applicationInfo.
        val applicationInfo = context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo
        return context.resources.getString(applicationInfo!!.labelRes)   //获取真实的APP名称
    }

    fun getMoreIconRes(): Int = R.drawable.ic_more

    /**
     * This builds a VIEW intent with the APK MIME type for the file at newApkFile.filePath, and
     * the caller is the one to start it.
     */
    fun createInstallIntent(context: Context, newApkFile: FileInfo): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //处理方式：采用FileProvider provider → fileProvider生成content：//...作为Uri，并向应用授权临时访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            //1.context
            //2.对应的包名.fileProvider
            //3.在FileProvider中flie-path中配置的路径
            val contentUri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".fileProvider", File(newApkFile.filePath)
            )
            //intent这里开始的是content://开始
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)//允许临时读写权限
            // From API 24 a FileProvider content Uri is used, with temporary URI permission
            // granted by the flags above; its authority, the package name plus ".fileProvider",
            // must match a provider whose paths cover the file, or getUriForFile throws. Older
            // versions fall back to a plain file Uri.
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            //否则使用之前的获取到的Uri开始是 file://
            intent.setDataAndType(
                Uri.fromFile(File(newApkFile.filePath)),
                "application/vnd.android.package-archive"
            )
        }
        return intent
    }
}
