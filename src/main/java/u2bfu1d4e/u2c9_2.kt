package u2bfu1d4e

import app.common.EncryptUtils
import java.io.File

@Suppress("ClassName")
object u2c9_2 {
    /**
     * The MD5 of the file's bytes in lower-case hex, "" when the file cannot be read.
     */
    fun ᴵ(file: File): String =
        try {
            EncryptUtils.md5Hex(file.readBytes())
        } catch (e: Exception) {
            ""
        }
}
