/*
 * A download event built around a single FileInfo. Parceling writes only that FileInfo, and the
 * creator restores it alone. Equality and the hash both come from the FileInfo, so two events for
 * one file are treated as the same element.
 */
package app.download.event

import android.os.Parcel
import android.os.Parcelable

class ResumeDownloadEvent(private val fileInfo: FileInfo) : DownloadEvent(fileInfo) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ResumeDownloadEvent> = ResumeDownloadEventCreator()

    }

    override fun getFileInfo(): FileInfo {
        return this.fileInfo
    }

    override fun describeContents() = 0

    /**
     * Equality depends on fileInfo only.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResumeDownloadEvent) return false

        if (fileInfo != other.fileInfo) return false

        return true
    }

    /**
     * Matches equals by hashing only the FileInfo.
     */
    override fun hashCode(): Int {
        return fileInfo.hashCode()
    }

    override fun toString(): String {
        return "ResumeDownloadEvent(fileInfo=$fileInfo)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        fileInfo.writeToParcel(dest, flags)
    }

    class ResumeDownloadEventCreator : Parcelable.Creator<ResumeDownloadEvent> {

        /**
         * Reads only the FileInfo, the single item writeToParcel writes.
         */
        override fun createFromParcel(parcel: Parcel): ResumeDownloadEvent {
            val fileInfo =  FileInfo.CREATOR.createFromParcel(parcel)
            return ResumeDownloadEvent(fileInfo)
        }

        override fun newArray(size: Int): Array<ResumeDownloadEvent?> {
            return arrayOfNulls(size)
        }

    }

}
