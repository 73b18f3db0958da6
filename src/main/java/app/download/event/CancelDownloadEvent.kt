/*
 * A download event that carries only a FileInfo. Its parcel holds just what FileInfo writes, and
 * the creator reads back only that, so the layout is fixed by FileInfo alone. Equality and the
 * hash both rest on the FileInfo, so two of these events for the same file behave as one key in
 * sets and maps.
 */
package app.download.event

import android.os.Parcel
import android.os.Parcelable

class CancelDownloadEvent(private val fileInfo: FileInfo) : DownloadEvent(fileInfo) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CancelDownloadEvent> = CancelDownloadEventCreator()

    }

    override fun getFileInfo(): FileInfo {
        return this.fileInfo
    }

    override fun describeContents() = 0

    /**
     * Equality rests on fileInfo alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancelDownloadEvent) return false

        if (fileInfo != other.fileInfo) return false

        return true
    }

    /**
     * Uses the same single field as equals, so equal events always hash alike.
     */
    override fun hashCode(): Int {
        return fileInfo.hashCode()
    }

    override fun toString(): String {
        return "CancelDownloadEvent(fileInfo=$fileInfo)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        fileInfo.writeToParcel(dest, flags)
    }

    class CancelDownloadEventCreator : Parcelable.Creator<CancelDownloadEvent> {

        /**
         * Reads only the FileInfo, since writeToParcel writes nothing else.
         */
        override fun createFromParcel(parcel: Parcel): CancelDownloadEvent {
            val fileInfo =  FileInfo.CREATOR.createFromParcel(parcel)
            return CancelDownloadEvent(fileInfo)
        }

        override fun newArray(size: Int): Array<CancelDownloadEvent?> {
            return arrayOfNulls(size)
        }

    }

}
