package app.file

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import app.common.Logger

/**
 * File helpers that mostly report bad paths or I/O errors as false, null or an empty list, and do
 * not throw; readFileText is the exception.
 */
object FileUtils {
    /**
     * 在Linux环境下，换行通常使用`'\n'`，而在Windows环境下，换行使用`'\r\n'`。
     */
    private val CRLF = byteArrayOf('\r'.code.toByte(), '\n'.code.toByte())

    /**
     * 该方法用于清理指定路径下的所有文件及文件夹。
     *
     * @param path 要清理的目录路径
     * @return 如果清理成功或目录路径无效，则返回 true；如果清理过程中发生异常，则返回 false
     */
    fun clearDirectory(path: String): Boolean {
        // 检查目录路径是否有效
        if (path.isEmpty() || !File(path).isDirectory) return true
        // deleteRecursively reports failure through its return value, which is not checked, so
        // true does not guarantee the directory is empty.
        return try {
            // 遍历目录下的所有文件和文件夹，并逐个删除
            File(path).listFiles()?.forEach(File::deleteRecursively)
            true
        } catch (e: IOException) {
            // 记录清理过程中发生的异常信息
            Logger.errorThrowable("FileUtils",e)
            false
        }
    }

    /**
     * 清空指定目录下的所有文件，但保留排除列表中的文件
     *
     * @param path 要清空的目录路径
     * @param excludedPath 需要保留的文件列表
     * @return 如果清空操作成功或目录路径无效则返回true，否则返回false
     */
    fun clearDirectoryExcept(path: String, excludedPath: List<String>): Boolean {
        // 检查目录路径是否有效
        if (path.isEmpty() || !File(path).isDirectory) return true
        // Exclusion matches bare entry names, not paths, and a kept directory keeps its whole
        // subtree. An empty list deletes everything.
        try {
            // 遍历目录下的所有文件
            File(path).listFiles()?.forEach { file ->
                // 如果当前文件不是排除文件，则删除该文件
                if (file.name !in excludedPath)
                    file.deleteRecursively()
            }
            return true
        } catch (e: IOException) {
            // 记录删除文件时发生的异常信息
            Logger.errorThrowable("FileUtils",e)
            return false
        }
    }

    /**
     * 创建一个文件。
     *
     * @param fileName 文件的完整路径和名称。
     *
     * @return 是否成功创建了文件。如果文件已存在，则返回true；如果文件名无效或创建文件失败，则返回false。
     */
    fun createFile(fileName: String?): Boolean {
        // A trailing separator marks a directory path, so it can never name a file here.
        if (fileName.isNullOrBlank() || fileName.endsWith(File.separator)) return false
        val file = File(fileName)
        // An existing directory at this path fails isFile and falls through to createNewFile,
        // which then returns false.
        return if (file.exists() && file.isFile) {
            true
        } else {
            Logger.debugWithTag("FileUtils","错误："+fileName + "不存在，从新创建一个！")
            try {
                // createNewFile returns false, without throwing, if something appeared at the path
                // after the check above.
                file.createNewFile()
            } catch (e: IOException) {
                Logger.errorThrowable("FileUtils",e)
                Logger.errorWithTag("FileUtils","创建“$fileName”失败！")
                false
            }
        }
    }

    /**
     * 确保指定路径的文件存在。
     *
     * @param fileName 待确保存在的文件名。
     *
     * @return 是否成功创建或确认文件存在。
     */
    fun ensureFile(fileName: String): Boolean {
        // 如果文件已存在，直接返回true
        if (isFile(fileName)) {
            return true
        }

        // 判断路径是否以路径分隔符结尾
        return if (fileName.endsWith(File.separator)) {
            // 路径以分隔符结尾时视为目录，仅确保该目录存在
            ensureParentDirs(fileName)
        } else {
            // 提取文件名的目录部分，以确保目录存在
            val directoryName = fileName.substring(
                0,
                fileName.lastIndexOf(File.separator) + 1
            )
            // 如果目录不存在且不能创建，返回false
            if (!isDirectory(directoryName) && !ensureParentDirs(directoryName)) {
                false
            } else {
                // 创建文件并返回结果
                createFile(fileName)
            }
        }
    }

    /**
     * 创建文件及其所需的父目录后创建文件。
     *
     * @param fileName 文件的完整路径。
     *
     * @return 是否成功创建了文件。如果创建父目录或文件失败，则返回false；成功创建文件则返回true。
     */
    fun createFileWithParents(fileName: String): Boolean {
        // 创建文件所需的父目录
        if (!ensureParentDirs(fileName)) {
            // 如果父目录创建失败，则返回false
            return false
        }
        // 创建文件本身
        return createFile(fileName)
    }

    /**
     * 获取文件的DataOutput流。
     * 此函数会尝试确保指定文件存在并可写，然后创建并返回一个DataOutputStream。
     *
     * @param fileName 文件的完整路径。
     *
     * @return DataOutputStream对象，用于写入文件。如果文件不存在或无法创建，则返回null。
     */
    fun openDataOutput(fileName: String, append: Boolean): DataOutputStream? {
        // 检查文件是否存在，如果不存在则尝试创建
        if (!isFile(fileName) && !ensureFile(fileName)) {
            return null
        }

        // 尝试创建DataOutputStream，并返回
        return try {
            // 使用BufferedOutputStream来提高效率
            DataOutputStream(BufferedOutputStream(FileOutputStream(fileName, append)))
        } catch (e: FileNotFoundException) {
            // 记录异常信息，并返回null
            Logger.errorWithTag("FileUtils","getDataOutputStream() ERROR: " + e.message)
            null
        }
    }

    /**
     * 从指定的文件中读取所有文本内容。
     *
     * @param fileName 要读取的文件名。
     *
     * @return 返回文件中的所有文本内容。
     *
     * @throws FileNotFoundException 如果指定的文件不存在或无法读取，则抛出此异常。
     */
    fun readFileText(fileName: String): String {
        // 检查文件名是否为空
        if (fileName.isEmpty()) {
            return ""
        }
        // An empty name returns an empty string without touching the disk. Any other missing file
        // throws from readText, which decodes as UTF-8.
        return File(fileName).readText()
    }

    /**
     * 检查给定的文件名对应的文件是否存在并且是一个文件。
     *
     * @param fileName 要检查的文件名
     *
     * @return 如果文件存在并且是一个文件，则返回true；否则返回false。
     *
     * 注意：当文件名为null或空字符串时，函数将返回false。
     */
    fun isFile(fileName: String?): Boolean {
        // 如果文件名为空，直接返回false
        if (fileName.isNullOrBlank()) {
            // Whitespace-only names are rejected here, while readFileText only rejects the empty
            // string.
            return false
        }

        val file = File(fileName)

        // 检查文件是否存在并且是一个文件
        return file.exists() && file.isFile
    }

    /**
     * 检查指定的目录是否存在并且是一个目录。
     *
     * @param directoryName 目录的名称。
     *
     * @return 如果目录存在且是一个目录，则返回true；否则返回false。
     *
     * 注意：当目录名为null或空字符串时，函数返回false。
     */
    fun isDirectory(directoryName: String?): Boolean {
        // 如果目录名为空，直接返回false
        if (directoryName.isNullOrBlank()) {
            return false
        }

        val file = File(directoryName)
        // 检查目录是否存在且是一个目录
        return file.exists() && file.isDirectory
    }

    /**
     * 确保指定文件的父目录存在；路径以分隔符结尾时确保该目录本身存在。
     * 如果目录不存在，则尝试创建它们。
     *
     * @param filePath 指定的路径，用于确定目录。
     *
     * @return 如果目录已存在或成功创建，则返回true；否则返回false。
     */
    fun ensureParentDirs(filePath: String): Boolean {
        if (filePath.isEmpty()) {
            return false
        }
        // With a trailing separator, the path is the directory to ensure. Otherwise its parent is.
        val parentFile = if (filePath.endsWith(File.separator)) {
            File(filePath)
        } else {
            File(filePath).parentFile ?: return false
        }

        // 父目录已存在或成功创建新父目录，返回true；否则返回false
        return (parentFile.exists() && parentFile.isDirectory) || parentFile.mkdirs()
    }

    /**
     * 从文件中读取字节到数组中，数据写入数组的指定偏移处。
     *
     * @param file   文件对象
     * @param offset 数组中开始写入的偏移量
     * @param length 要读取的字节数，数组长度为 offset + length
     *
     * @return 读取的字节数组，如果文件不存在或读取错误则为null
     */
    fun readBytesFromFile(file: File?, offset: Int, length: Int): ByteArray? {
        if (file == null || !file.exists() || !file.isFile) {
            return null
        }

        try {
            // The array holds offset + length bytes, and offset only positions the data inside it.
            // The file is always read from its first byte. A single read may fill fewer slots than
            // requested, and the rest stay zero.
            val fileArr = ByteArray(offset + length)
            FileInputStream(file).use { it.read(fileArr, offset, length) }
            return fileArr
        } catch (e: IOException) {
            Logger.errorThrowable("FileUtils",e)
        }

        return null
    }

    /**
     * 从文件路径中读取字节数组。
     *
     * @param fileName 文件路径
     * @param offset   数组中开始写入的偏移量，默认为0
     * @param length   要读取的字节数，默认为文件全部大小
     *
     * @return 读取的字节数组，如果文件不存在或读取错误则为null
     */
    fun readBytesFromPath(
        fileName: String,
        offset: Int = 0,
        length: Int = File(fileName).length().toInt()
    ): ByteArray? {
        // 检查文件名是否为空
        if (fileName.isBlank()) {
            return null
        }
        // The default length is the file size narrowed to Int. It is computed from fileName before
        // the blank check runs.
        return readBytesFromFile(File(fileName), offset, length)
    }

    /**
     * 从文件读取所有行到列表中。
     *
     * @param fileName 要读取的文件的路径。
     *
     * @return 文件中所有行的列表。如果文件不存在或路径为空，则返回空列表。
     */
    fun readLines(fileName: String?): List<String> {
        // 检查文件名是否为空
        if (fileName.isNullOrEmpty() || !isFile(fileName)){
            // isFile already rejects null and blank names. The isNullOrEmpty check lets fileName
            // be used as non-null below.
            return emptyList()
        }

        return try {
            // Lines are decoded as UTF-8 with their terminators removed.
            File(fileName).readLines()
        } catch (e: IOException) {
            Logger.errorThrowable("FileUtils",e)
            emptyList()
        }
    }

    /**
     * 向指定文件写入字节数据，可选择是否追加写入。
     *
     * @param file   要写入的文件对象。
     * @param data   要写入的字节数据。
     * @param append 是否追加写入文件。为false时覆盖写入。
     *
     * @return Boolean 是否写入成功。成功返回true，失败返回false。
     */
    fun writeBytesToFile(file: File, data: ByteArray, append: Boolean): Boolean {
        // absolutePath ensures the path has a parent directory to create. If setup fails, nothing
        // is written.
        if (!createFileWithParents(file.absolutePath)) return false
        return try {
            if (append) {
                // appendBytes keeps the existing content, and writeBytes replaces it.
                file.appendBytes(data)
            } else {
                file.writeBytes(data)
            }
            true
        } catch (e: IOException) {
            Logger.errorThrowable("FileUtils",e)
            false
        }
    }

    /**
     * 向指定文件路径写入字节数据，可选择是否追加到文件尾部。
     *
     * @param fileName 文件路径和名称。
     * @param data     要写入文件的字节数据。
     * @param append   是否追加到文件尾部。为false时覆盖原有内容。
     *
     * @return Boolean 是否写入成功。
     */
    fun writeBytesToPath(fileName: String, data: ByteArray, append: Boolean): Boolean {
        if (!createFileWithParents(fileName)) return false

        return try {
            val file = File(fileName)
            if (append) {
                file.appendBytes(data)
            } else {
                file.writeBytes(data)
            }
            true
        } catch (e: IOException) {
            Logger.errorThrowable("FileUtils",e)
            false
        }
    }
}
