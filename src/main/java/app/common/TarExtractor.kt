/*
 * Unpacks a tar archive into the archive's own folder or a named subfolder beside it, optionally
 * extracting only the entry with a given name. Entries are read in order from one TarInputStream,
 * and each read returns only the current entry's bytes. Entries that would land outside the target
 * folder are skipped. Any exception is printed and returned as a failed Result instead of being
 * thrown.
 */
package app.common

import org.kamranzafar.jtar.TarEntry
import org.kamranzafar.jtar.TarInputStream
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object TarExtractor {

  fun extractTar(
    tarFile: File,
    createNewFileName: String?,
    extractFileName: String?
  ): Result<Boolean> {
    try {
      val path = if (createNewFileName.isNullOrEmpty()) {
        // A tarFile with no parent makes this throw, which ends as a failed Result.
        tarFile.parentFile!!
      } else {
        File("${tarFile.parent}/$createNewFileName")
      }
      if (!path.exists()) {
        path.mkdirs()
      }
      val tarin = TarInputStream(BufferedInputStream(FileInputStream(tarFile)))
      tarin.use {
        var tarEntry: TarEntry? = null
        val buffer = ByteArray(2048)
        while (tarin.nextEntry.also { tarEntry = it } != null) {
          if (!extractFileName.isNullOrEmpty()) {
            val name = tarEntry?.name
            // The match ignores case but compares the full stored path, so a nested file needs a
            // name such as "a/b.txt".
            if (name != null && !name.equals(extractFileName, ignoreCase = true)) {
              continue
            }
          }
          val outPath = "${path.absolutePath}/${tarEntry!!.name}"
          // 跳过解压后会落在目标目录之外的条目
          if (!File(outPath).canonicalPath.startsWith(path.canonicalPath + File.separator)) {
            continue
          }
          // 目录条目只建目录；文件条目先建好其所在目录
          if (tarEntry!!.isDirectory) {
            File(outPath).mkdirs()
            continue
          }
          File(outPath).parentFile?.mkdirs()
          BufferedOutputStream(FileOutputStream(outPath)).use { out ->
            var len: Int
            // Read returns -1 at the end of the current entry, so each file receives only its own
            // bytes.
            while (tarin.read(buffer).also { len = it } != -1) {
              out.write(buffer, 0, len)
            }
            out.flush()
          }
        }
      }
      return Result.success(true)
    } catch (e: Exception) {
      e.printStackTrace()
      return Result.failure(e)
    }
  }
}
