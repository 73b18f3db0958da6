package app.download.event

import android.os.Parcel
import android.os.Parcelable

class MediaEntry(private val fileInfo: FileInfo) : DownloadEvent(fileInfo) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MediaEntry> = PauseDownloadEventCreator()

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
        if (other !is MediaEntry) return false

        if (fileInfo != other.fileInfo) return false

        return true
    }

    override fun hashCode(): Int {
        return fileInfo.hashCode()
    }

    override fun toString(): String {
        return "PauseDownloadEvent(fileInfo=$fileInfo)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        fileInfo.writeToParcel(dest, flags)
    }

    class PauseDownloadEventCreator : Parcelable.Creator<MediaEntry> {

        /**
         * Reads just the FileInfo, mirroring writeToParcel, which writes nothing more.
         */
        override fun createFromParcel(parcel: Parcel): MediaEntry {
            val fileInfo =  FileInfo.CREATOR.createFromParcel(parcel)
            return MediaEntry(fileInfo)
        }

        override fun newArray(size: Int): Array<MediaEntry?> {
            return arrayOfNulls(size)
        }

    }

}
