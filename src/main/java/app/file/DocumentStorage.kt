/*
 * Resolves relative paths such as "A/B/c.txt" against a Storage Access Framework tree URI and
 * turns them into DocumentFile objects, one path segment at a time. The tree URI is kept in
 * treeRoot and saved to preferences, so setTreeRoot or loadTreeRoot must run before findDocument
 * or ensurePath. findDocument only looks documents up, while ensurePath also creates missing
 * directories and the final file. Both walks record each resolved segment in documentCache under
 * its cumulative path. Later calls then start from the deepest cached ancestor instead of querying
 * the provider again for every level.
 */
package app.file

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager
import app.common.MimeTypes
import app.util.PrefUtils
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import org.s112.szmj.R
import org.dravenex.szmj.MyApp

object DocumentStorage {

	/**
	 * Keys are cumulative relative paths like "A/B", with no leading or trailing separator,
	 * because they come from buildCumulativePaths.
	 */
	private var documentCache = HashMap<String, DocumentFile?>()
	private val lineSeparatorBytes = byteArrayOf(13, 10)
	/**
	 * An empty value means no tree is selected; getTreeDocument then returns null, so ensurePath
	 * returns false and findDocument returns null.
	 */
	private var treeRoot = ""
	private var documentPath = ""

	fun setTreeRoot(tree:String):Boolean
	{
		// The value is assigned before the empty check, so passing an empty string also clears the
		// root held in memory.
		treeRoot = tree
		if (treeRoot.isEmpty()) {
			return false
		}
		// The root is persisted before its existence is checked, so a tree that cannot be reached
		// is still saved.
		PrefUtils.putResPref(R.string.pref_tree_root, treeRoot)
		val dfileTree = getTreeDocument(treeRoot)
		val valid = dfileTree != null && dfileTree.exists()
		if (valid) {
			// "${TREE}/document/${tree}"
			documentPath = treeRoot.substring(treeRoot.lastIndexOf(File.separator))
			documentPath = "$treeRoot/document$documentPath"
			// Cached documents belong to the previous tree, so the cache is dropped whenever a
			// valid tree is set.
			clearCache()
		}
		return valid
	}
	fun loadTreeRoot(){
		treeRoot = PreferenceManager
			.getDefaultSharedPreferences(MyApp.appContext)
			.getString("TREE_ROOT", "") as String
		if (treeRoot.isEmpty()) {
			return
		}
		setTreeRoot(treeRoot)
	}
	fun isTreeRootValid():Boolean{
		// This also overwrites the in-memory treeRoot with the stored value, without clearing the
		// cache.
		treeRoot = PreferenceManager
			.getDefaultSharedPreferences(MyApp.appContext)
			.getString("TREE_ROOT", "") as String
		if (treeRoot.isEmpty()) {
			return false
		}
		val dfileTree = getTreeDocument(treeRoot)
		val valid = dfileTree != null && dfileTree.exists()
		return valid
	}

	fun clearCache(){
		documentCache.clear()
	}
	//清空目标文件夹内容
	fun clearDirectoryContents(path:String):Boolean{
		val dirFile = findDocument(path)
		if(dirFile!=null&&dirFile.exists()) {
			if (dirFile.isDirectory) {
				val files=dirFile.listFiles()
				for (i in files){
					i.delete()
				}
			} else return false
		}
		return true
	}
	//EXTRA:文档资源路径是分层获取的，延时明显，应该尽量少调用，方式就是把获取到的结果缓存起来，下次调用时用，
	//代码就是在写入前，从根路径查找，看看路径是否存在

	fun ensurePath(filePath:String): Boolean {
		// Surrounding whitespace is trimmed, and a trailing separator makes the last segment a
		// directory instead of a file. An empty path creates nothing and returns true.
		val file = filePath.trim()
		val dTree = getTreeDocument(treeRoot) ?: return false
		val isPathToDirectory =  file.endsWith(File.separator)
		var parent: DocumentFile = dTree
		val splits = splitPath(file)
		val splitsLen = splits.size
		val sumVector = buildCumulativePaths(splits)
		val paths: MutableList<String> = sumVector
		val pathsLen = paths.size
		var cachePos = -1
		// Searches from the deepest prefix upward for an existing cached document, so only the
		// segments below it need provider queries.
		for (i in pathsLen - 1 downTo 0) {
			val child = getCachedDocument(sumVector[i])
			if (child != null && child.exists()) {
				cachePos = i
				break
			}
		}
		if (cachePos >= 0) {
			val d = getCachedDocument(sumVector[cachePos])
			// The whole path is already cached and exists, so nothing needs to be created.
			if (cachePos == paths.size - 1) {
				return true
			}
			parent = d!!
		}
		// For "A/B/c.txt" with only "A" cached, cachePos is 0, offset is 1 and len is 2, so "A/B"
		// and "A/B/c.txt" are resolved.
		val offset = cachePos + 1
		val len = splitsLen - offset
		val docs = arrayOfNulls<DocumentFile>(len)
		for (i in 0 until len) {
			val pathFront = offset + i
			//未知层路径
			if (i == len - 1) {
				docs[i] = getCachedDocument(sumVector[pathFront])
				//未知层路径不存在
				if (docs[i] == null || !docs[i]!!.exists()) {
					// When len is 1, the last segment is the only unresolved one, so its parent is
					// the cached ancestor or the tree root itself.
					val parentiDocument = if (len == 1) parent else docs[i - 1]
					if (parentiDocument == null) {
						return false
					}
					docs[i] = parentiDocument.findFile(splits[pathFront])
					if (docs[i] == null || !docs[i]!!.exists()) {
						if (isPathToDirectory) {
							docs[i] = parentiDocument.createDirectory(splits[pathFront])
						} else {
							// The MIME type comes from the text after the last dot, so "c.txt"
							// uses "txt" and "notes" uses an empty extension.
							val fileType = splits[pathFront].substringAfterLast('.', "")
							val mime = MimeTypes.getMimeType(fileType)
							docs[i] = parentiDocument.createFile(mime, splits[pathFront])
						}
					}
					cacheDocument(sumVector[pathFront], docs[i])
				}
			} else {
				//has child
				docs[i] = getCachedDocument(sumVector[pathFront])
				if (docs[i] == null || !docs[i]!!.exists()) {
					val parentiDocument = if (i == 0) parent else docs[i - 1]
					if (parentiDocument == null) {
						return false
					}
					docs[i] = parentiDocument.findFile(splits[pathFront])
					if (docs[i] == null) {
						docs[i] = parentiDocument.createDirectory(splits[pathFront])
					} else if (!docs[i]!!.exists()) {
						docs[i] = parentiDocument.createDirectory(splits[pathFront])
					}
					cacheDocument(sumVector[pathFront], docs[i])
				}
			}
			// Any segment that is still null or missing after lookup and creation stops the walk
			// with false.
			if (docs[i] == null) {
				return false
			} else {
				if (!docs[i]!!.exists()) {
					return false
				}
			}
		}
		return true
	}

	fun isRegularFile(fileName: String): Boolean {
		if(fileName.isEmpty()) return false
		val stream = findDocument(fileName)
		val regularFile = stream != null && stream.exists() && stream.isFile
		return regularFile
	}

	/**
	 * Returns an empty list when the document is missing, is not a file, cannot be opened, or
	 * fails while reading. Lines are decoded with the default charset and have their terminators
	 * removed.
	 */
	fun readFileLines(fileName: String): List<String> {
		val lines = mutableListOf<String>()
		val document = findDocument(fileName)
		if (document != null && document.exists() && document.isFile) {
			try {
				val stream = MyApp.appContext.contentResolver.openInputStream(document.uri)
					?: return lines
				BufferedReader(InputStreamReader(stream)).use { reader ->
					lines.addAll(reader.readLines())
				}
				stream.close()
			} catch (e: IOException) {
				// No Log
			}
		}
		return lines
	}

	fun openDataOutput(fileName: String, append: Boolean): DataOutputStream? {
		// An existing regular file skips ensurePath. A path ending with a separator is created as
		// a directory, which then fails the isFile check below and yields null.
		return if (!isRegularFile(fileName) && !ensurePath(fileName)) null
		else {
			var stream: DataOutputStream? = null
			val document = findDocument(fileName)
			if (document != null && document.exists() && document.isFile) {
				try {
					val output:OutputStream? = MyApp.appContext.contentResolver.
					openOutputStream(document.uri, if (append) "wa" else "w")
					if (output != null) stream = DataOutputStream(output)
				} catch (e: FileNotFoundException) {
					// No Log
				}
			}
			stream
		}
	}

	fun getDocumentUri(fileName: String): Uri? {
		val document = findDocument(fileName)
		return document?.uri
	}

	fun cacheDocument(concact: String, file: DocumentFile?) {
		documentCache[concact] = file
	}

	/**
	 * Strips one trailing separator so that "A/B/" hits the key "A/B" written by the path walks.
	 */
	fun getCachedDocument(fileName: String): DocumentFile? {
		var key: String = fileName
		val separator: String? = File.separator
		if (separator != null && key != null) {
			if (key.endsWith(separator)) key = key.substring(0, key.length - 1)
		}
		return documentCache[key]
	}

	/**
	 * A read-only counterpart of ensurePath: the same walk from the deepest cached ancestor, but
	 * it returns null at the first missing segment instead of creating it.
	 */
	fun findDocument(fileName: String): DocumentFile? {
		val file = fileName.trim()
		//Get Cached File
		val cached = getCachedDocument(file)
		if (cached != null) {
			return cached
		}
		var dir = getTreeDocument(treeRoot)
		if (dir != null && dir.exists()) {
			val splits = splitPath(file)
			val splitsLen = splits.size
			val sumVector = buildCumulativePaths(splits)
			val paths: MutableList<String> = sumVector
			val sumChildren = sumVector.size
			var cachePos = -1
			for (i in sumChildren - 1 downTo 0) {
				val child = getCachedDocument(sumVector[i])
				if (child != null && child.exists()) {
					cachePos = i
					break
				}
			}

			// Found In Cache
			if (cachePos != -1) {
				val d = getCachedDocument(sumVector[cachePos])
				if (cachePos == paths.size - 1) {
					return d
				} else {
					dir = d
				}
			}
			val offset = cachePos + 1
			val len = splitsLen - offset;
			val docs = arrayOfNulls<DocumentFile>(len)
			// Each segment found through findFile is cached under its cumulative path, so repeated
			// lookups of sibling paths reuse the shared prefix.
			for (i: Int in 0..(len - 1)) {
				val pathFront = offset + i
				// Last Child Placed By Offset
				// Except splits = "/" / ""
				if (i == len - 1) {
					docs[i] = getCachedDocument(sumVector[pathFront])
					// Last Path Not Found
					if (docs[i] == null || !docs[i]!!.exists()) {
						val parentiDocument = if (len == 1) dir else docs[i - 1]
						if (parentiDocument == null) {
							return null
						} else {
							docs[i] = parentiDocument.findFile(splits[pathFront])
							if (docs[i] == null || !docs[i]!!.exists()) {
								return null
							} else {
								cacheDocument(sumVector[pathFront], docs[i]!!)
							}
						}
					}
				} else {
					// Child
					docs[i] = getCachedDocument(sumVector[pathFront])
					if (docs[i] == null || !docs[i]!!.exists()) {
						val parentiDocument = if (i == 0) dir else docs[i - 1]
						if (parentiDocument == null) {
							return null
						} else {
							docs[i] = parentiDocument.findFile(splits[pathFront])
							if (docs[i] == null || !docs[i]!!.exists()) {
								return null
							} else {
								cacheDocument(sumVector[pathFront], docs[i]!!)
							}
						}
					}
				}
			}
			// An empty or separator-only path names the tree root itself
			return if (len == 0) dir else docs[len - 1]
		}
		return null
	}
	fun getTreeDocument(treeRoot: String): DocumentFile? {
		// An empty string yields null; otherwise the string is parsed as a tree URI for the app
		// context.
		if (treeRoot.isEmpty()) return null
		val treeUri = Uri.parse(treeRoot)
		return DocumentFile.fromTreeUri(MyApp.appContext, treeUri)
	}

	private fun splitPath(path: String): List<String> {
		if (path.isEmpty()) {
			return emptyList()
		} else {
			// Empty segments are removed, so "/A//B/" splits into ["", "A", "", "B", ""] and
			// becomes ["A", "B"]. Walking backward keeps removals from shifting indices not yet
			// visited.
			val splits = path.split(File.separator).toMutableList()
			var pos = splits.size - 1
			while (pos >= 0) {
				if (splits[pos].isEmpty()) {
					splits.removeAt(pos)
				}
				pos--
			}
			return splits
		}
	}
	/**
	 * Turns ["A", "B", "c"] into ["A", "A/B", "A/B/c"], which are the cache keys and lookup order
	 * used by both walks.
	 */
	private fun buildCumulativePaths(del: List<String>): MutableList<String> {
		var cumulativePath = ""
		val vector = mutableListOf<String>()
		val sep: String = File.separator
		for (s in del) {
			if (cumulativePath.isNotEmpty()) cumulativePath = cumulativePath + sep
			cumulativePath = cumulativePath + s
			vector.add(cumulativePath)
		}
		return vector
	}
}
