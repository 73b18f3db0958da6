/*
 * Sealed Parcelable base for download events; the extension property exposes each event's
 * FileInfo.
 */
package app.download.event

import android.os.Parcelable

sealed class DownloadEvent(private val fileInfo: FileInfo) : Parcelable {

    abstract fun getFileInfo(): FileInfo

}

val DownloadEvent.fileInfo: FileInfo
    get() = getFileInfo()
