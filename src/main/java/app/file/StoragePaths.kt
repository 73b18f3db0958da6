/*
 * Builds, on first access, a set of relative paths under a directory named after the app's
 * app_name string. The init block needs MyApp.appContext to be ready. initialize then creates the
 * required directories and file through FileStorage, so the tree root or sdcard path must already
 * be set. Afterwards it loads the insert file's lines into initializedPaths.
 */
package app.file

import app.common.Logger
import app.util.PrefUtils
import java.io.File
import org.s112.szmj.R
import org.dravenex.szmj.MyApp

object StoragePaths {

	private var initializedPaths = mutableListOf<String>()
	private val requiredDirs: Array<String>
	private val requiredFiles: Array<String>
	private val rootDir:String
	
	private val appRootDir:String
	private val pdfDir:String
	private val imageShareDir:String
	private val smsDir:String
	private val bookmarkQrDir:String
	private val storageNodeDir:String
	private val commonNodeDir:String
	private val bookmarkDir:String
	private val videoDir:String
	private val exceptionDir:String
	val otherShareDir:String
	private val smsInsertFile:String
	
	var sdcardPath: String = ""
	
	val shareDir:String
	
	/**
	 * Stops at the first path that cannot be created. Directory entries end with a separator, so
	 * they are created as directories, while smsInsertFile is created as a file.
	 */
	private fun ensureRequiredPaths(): Boolean {
		for (path in requiredDirs) {
			if (!FileStorage.ensureFilePath(path)) {
				Logger.errorWithTag("FileManager", "创建“" + path + "”失败！")
				return false
			}
		}
		for (path in requiredFiles) {
			if (!FileStorage.ensureFilePath(path)) {
				Logger.errorWithTag("FileManager", "创建“" + path + "”失败！")
				return false
			}
		}
		return true
	}

	fun initialize(): Boolean {
		if (!ensureRequiredPaths()) {
			return false
		}
		// Lines are appended rather than replacing the list, so calling initialize twice
		// duplicates them.
		initializedPaths.addAll(FileStorage.readLines(smsInsertFile))
		return true
	}

	fun saveSdcardPath(){
		PrefUtils.putResPref(R.string.pref_key_etp_sdcard_path, sdcardPath)
	}

	init {
		val L = File.separator
		val appName= MyApp.appContext.getString(R.string.app_name)
		appRootDir=appName+L
		pdfDir=appRootDir+"PDF文件"+L
		imageShareDir=appRootDir+"图片分享"+L
		smsDir=appRootDir+"短信"+L
		bookmarkQrDir=appRootDir+"图片分享"+L+"书签二维码"+L
		storageNodeDir=appRootDir+"储存节点"+L
		commonNodeDir=appRootDir+"常效节点"+L
		bookmarkDir=appRootDir+"书签目录"+L
		videoDir=appRootDir+"视频目录"+L
		exceptionDir=appRootDir+"异常/"
		otherShareDir=appRootDir+"其它分享资源/"
		shareDir=otherShareDir
		smsInsertFile=appRootDir+"短信插入内容.txt"
		
		rootDir = appRootDir
		
		// Only these five directories and the one file below are created by initialize; the other
		// paths defined above are not.
		requiredDirs =
			arrayOf(
				pdfDir,
				imageShareDir,
				exceptionDir,
				smsDir,
				shareDir
			)
		requiredFiles = arrayOf(smsInsertFile)

	}
}
