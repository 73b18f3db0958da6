package app.download.event

import android.os.Parcel
import android.os.Parcelable

class SuccessDownloadEvent(private val fileInfo: FileInfo, val totalSize: Long)
    : DownloadEvent(fileInfo) {
    override fun getFileInfo(): FileInfo {
        return fileInfo
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Write order must match the read order in SuccessEventCreator: the FileInfo fields first,
        // then totalSize.
        this.fileInfo.writeToParcel(parcel, i)
        parcel.writeLong(this.totalSize)
    }

    class SuccessEventCreator : Parcelable.Creator<SuccessDownloadEvent> {
        override fun createFromParcel(parcel: Parcel): SuccessDownloadEvent {
            // Reads in the same order writeToParcel wrote: FileInfo, then the long totalSize.
            return SuccessDownloadEvent(FileInfo.CREATOR.createFromParcel(parcel), parcel.readLong())
        }

        override fun newArray(i: Int): Array<SuccessDownloadEvent?> {
            return arrayOfNulls(i)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuccessDownloadEvent) return false
        if (fileInfo != other.fileInfo) return false
        if (totalSize != other.totalSize) return false
        return true
    }

    /**
     * Uses the same two fields as equals, so equal events hash alike.
     */
    override fun hashCode(): Int {
        var result = fileInfo.hashCode()
        result = 31 * result + totalSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "SuccessDownloadEvent(fileInfo=$fileInfo, totalSize=$totalSize)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SuccessDownloadEvent> = SuccessEventCreator()
    }
}
