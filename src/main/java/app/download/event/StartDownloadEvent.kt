/*
 * A download event that wraps one FileInfo and nothing else. writeToParcel emits only the FileInfo
 * and the creator reads only the FileInfo, so FileInfo's own format is the whole parcel. Two
 * events with equal FileInfo values are equal and share a hash.
 */
package app.download.event

import android.os.Parcel
import android.os.Parcelable

class StartDownloadEvent(private val fileInfo: FileInfo) : DownloadEvent(fileInfo) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StartDownloadEvent> = StartDownloadEventCreator()

    }

    override fun getFileInfo(): FileInfo {
        return this.fileInfo
    }

    override fun describeContents() = 0

    /**
     * Equal exactly when the fileInfo values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StartDownloadEvent) return false

        if (fileInfo != other.fileInfo) return false

        return true
    }

    /**
     * Hashes just the FileInfo, in step with equals.
     */
    override fun hashCode(): Int {
        return fileInfo.hashCode()
    }

    override fun toString(): String {
        return "StartDownloadEvent(fileInfo=$fileInfo)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        fileInfo.writeToParcel(dest, flags)
    }

    class StartDownloadEventCreator : Parcelable.Creator<StartDownloadEvent> {

        /**
         * Reads only the FileInfo, matching writeToParcel, which writes nothing else.
         */
        override fun createFromParcel(parcel: Parcel): StartDownloadEvent {
            val fileInfo =  FileInfo.CREATOR.createFromParcel(parcel)
            return StartDownloadEvent(fileInfo)
        }

        override fun newArray(size: Int): Array<StartDownloadEvent?> {
            return arrayOfNulls(size)
        }

    }

}
