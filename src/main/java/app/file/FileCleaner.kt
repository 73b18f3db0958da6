/*
 * Deletes single files and reads file extensions.
 */
package app.file

import java.io.File

object FileCleaner {
    /**
     * Deletes that one file; a missing file is no error.
     */
    fun clean(file: File) {
        // isFile is false for directories and missing paths, so those are left alone; the result
        // of delete is ignored.
        if (file.isFile) file.delete()
    }

    fun deleteFile(file: File) = clean(file)

    /**
     * The file's extension without the dot, e.g. "mp3".
     */
    fun extensionOf(file: File): String = file.extension
}
