/*
 * Hashes a file's whole contents with EncryptUtils.md5Hex.
 */
package app.file

import app.common.EncryptUtils
import java.io.File

object FileDigest {
    /**
     * The MD5 of the file's bytes in lower-case hex, "" when the file cannot be read.
     */
    fun md5Hex(file: File): String =
        try {
            // readBytes loads the entire file into memory first; any exception, such as a missing
            // file, yields "".
            EncryptUtils.md5Hex(file.readBytes())
        } catch (e: Exception) {
            ""
        }
}
