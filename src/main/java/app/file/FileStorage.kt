/*
 * Routes file operations to one of two backends by API level. From Android Q (API 29) on, relative
 * paths go to DocumentStorage inside the selected tree. Below that, they are prefixed with the
 * sdcard root and handled by FileUtils, which relies on StoragePaths.sdcardPath having been set.
 */
package app.file

import android.os.Build
import app.common.Logger
import java.io.DataOutputStream
import java.io.File

object FileStorage {

	val instance get() = this

	private val legacyStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
	/**
	 * True on API 29 and above; it is fixed when the object is first loaded.
	 */
	private val scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
	
	fun getFileChecksum(fileName:String):String{
		val f=File(fileName)
		return FileDigest.md5Hex(f)
	}

	fun buildSavePath(
		url: String,
		fileNameSaved: String
	): String {
		val fileName=if(fileNameSaved.isEmpty()) getFileName(url) else fileNameSaved
		val path=StoragePaths.shareDir + fileName
		return path
	}

	fun deleteFile(path: File) {
		if(path.exists()){
			FileUtils.clearDirectory(path.absolutePath)
		}
	}
	fun deleteFileExcept(path: File,excludedPath:List<String>) {
		if(path.exists()){
			FileUtils.clearDirectoryExcept(path.absolutePath,excludedPath)
		}
	}
	
	fun readLines(fileName:String):List<String> {
		return if (scopedStorage) {
			DocumentStorage.readFileLines(fileName)
		} else {
			FileUtils.readLines(getSdcardFilePath(fileName))
		}
	}
	
	fun openDataOutput(fileName:String, append:Boolean): DataOutputStream? {
		return if (scopedStorage) {
			DocumentStorage.openDataOutput(fileName, append)
		} else {
			FileUtils.openDataOutput(getSdcardFilePath(fileName), append)
		}
	}
	
	fun isScopedStorage():Boolean{
		return scopedStorage
	}
	fun clearDirectory(fileName: String):Boolean{
		return if (scopedStorage) {
			DocumentStorage.clearDirectoryContents(fileName)
		} else {
			FileUtils.clearDirectory(getSdcardFilePath(fileName))
		}
	}
	fun getFileName(fileName:String):String{
		return File(fileName).name
	}
	
	fun ensureFilePath(file:String):Boolean{
		return if (scopedStorage) {
			DocumentStorage.ensurePath(file)
		} else {
			FileUtils.ensureFile(getSdcardFilePath(file))
		}
	}
	
	fun isRegularFile(fileName: String):Boolean {
		return if (scopedStorage) {
			DocumentStorage.isRegularFile(fileName)
		} else {
			// Any name containing "storage" anywhere is treated as already absolute and is not
			// prefixed.
			val s = if(fileName.indexOf("storage") < 0) getSdcardFilePath(fileName)
			else fileName
			FileUtils.isFile(s)
		}
	}
	
	fun getSdcardFilePath(fileName:String):String{
		// With an empty sdcard root this yields "/" followed by the name, after an error is
		// logged.
		return getSdcardRoot()+ File.separator +fileName
	}
	fun getSdcardRoot():String{
		if(StoragePaths.sdcardPath.isNotEmpty()){
			return StoragePaths.sdcardPath
		}else{
			Logger.errorWithTag("DFile","FileManager.pathSdcard is EMPTY!")
			return ""
		}
		
	}
}
