package app.download.event

import android.os.Parcel
import android.os.Parcelable

class SuccessDownloadEvent(private val fileInfo8: FileInfo, val totalSize: Long)
    : DownloadEvent(fileInfo8) {
    override fun getFileInfo(): FileInfo {
        return fileInfo8
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Write order must match the read order in SuccessEventCreator: the FileInfo fields first,
        // then totalSize.
        this.fileInfo8.writeToParcel(parcel, i)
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
        if (fileInfo8 != other.fileInfo8) return false
        if (totalSize != other.totalSize) return false
        return true
    }

    /**
     * Uses the same two fields as equals, so equal events hash alike.
     */
    override fun hashCode(): Int {
        var result = fileInfo8.hashCode()
        result = 31 * result + totalSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "SuccessDownloadEvent(fileInfo=$fileInfo8, totalSize=$totalSize)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SuccessDownloadEvent> = SuccessEventCreator()
    }
}
