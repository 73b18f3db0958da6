/*
 * A download event that holds only a FileInfo. As a Parcelable it writes that FileInfo and nothing
 * more, and its creator reads back exactly that. equals and hashCode both look only at the
 * FileInfo, so events for the same file count as duplicates.
 */
package app.download.event

import android.os.Parcel
import android.os.Parcelable

class PauseDownloadEvent(private val fileInfo: FileInfo) : DownloadEvent(fileInfo) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PauseDownloadEvent> = PauseDownloadEventCreator()

    }

    override fun getFileInfo(): FileInfo {
        return this.fileInfo
    }

    override fun describeContents() = 0

    /**
     * Only fileInfo decides equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PauseDownloadEvent) return false

        if (fileInfo != other.fileInfo) return false

        return true
    }

    /**
     * Hashes the one field equals compares, so equal events land in the same bucket.
     */
    override fun hashCode(): Int {
        return fileInfo.hashCode()
    }

    override fun toString(): String {
        return "PauseDownloadEvent(fileInfo=$fileInfo)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        fileInfo.writeToParcel(dest, flags)
    }

    class PauseDownloadEventCreator : Parcelable.Creator<PauseDownloadEvent> {

        /**
         * Reads just the FileInfo, mirroring writeToParcel, which writes nothing more.
         */
        override fun createFromParcel(parcel: Parcel): PauseDownloadEvent {
            val fileInfo =  FileInfo.CREATOR.createFromParcel(parcel)
            return PauseDownloadEvent(fileInfo)
        }

        override fun newArray(size: Int): Array<PauseDownloadEvent?> {
            return arrayOfNulls(size)
        }

    }

}
