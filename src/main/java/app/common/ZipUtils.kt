/*
 * Decompresses a zlib-format byte array with Inflater, writing output in 1 KB chunks into an
 * in-memory stream. Any exception is logged and turns into an empty array, and the Inflater is
 * always ended.
 */
package app.common

import java.io.ByteArrayOutputStream
import java.util.zip.Inflater

object ZipUtils {
    fun inflate(inputByte: ByteArray) : ByteArray  {
        val decompresser = Inflater()
        return try {
            ByteArrayOutputStream().use { outputStream ->
                decompresser.setInput(inputByte)
                val buf = ByteArray(1024)
                var done = false

                // The loop ends when the stream is finished or inflate returns 0, for example when
                // input runs out early. In that second case the bytes gathered so far are returned
                // as the result.
                while (!decompresser.finished() && !done) {
                    val got: Int = decompresser.inflate(buf)
                    if (got == 0) {
                        done = true
                        continue
                    }
                    outputStream.write(buf, 0, got)
                }
                outputStream.toByteArray()
            }
        } catch (e: Exception) {
            // The exception message, or the fixed text when it is null, is passed as the log's
            // first argument.
            Logger.errorThrowable(e.message?:"未知错误",e)
            ByteArray(0)
        } finally {
            // Releases the Inflater's native resources. Because it is in finally, it runs on both
            // success and failure.
            decompresser.end()
        }
    }
}
