/*
 * A download event that carries a FileInfo and an error message, which defaults to "未知错误" when a
 * caller omits it. The parcel layout is FileInfo's own data followed by the message string.
 */
package app.download.event

import android.os.Parcel
import android.os.Parcelable

class FailureDownloadEvent(
        private val fileInfo: FileInfo,
        val errorInfo: String = "未知错误"
) : DownloadEvent(fileInfo) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FailureDownloadEvent> = FailureDownloadEventCreator()

    }

    override fun getFileInfo(): FileInfo {
        return this.fileInfo
    }

    /**
     * Two failures for the same file are unequal if their messages differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailureDownloadEvent) return false

        if (fileInfo != other.fileInfo) return false
        if (errorInfo != other.errorInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fileInfo.hashCode()
        // Standard 31-multiplier mix over the same two fields equals compares, so equal failures
        // hash alike.
        result = 31 * result + errorInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "FailureDownloadEvent(fileInfo=$fileInfo, errorInfo=$errorInfo)"
    }

    override fun describeContents() = 0

    /**
     * fileInfo first, then errorInfo. createFromParcel reads them in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        fileInfo.writeToParcel(dest, flags)
        dest.writeString(errorInfo)
    }

    class FailureDownloadEventCreator : Parcelable.Creator<FailureDownloadEvent> {

        override fun createFromParcel(parcel: Parcel): FailureDownloadEvent {
            val fileInfo =  FileInfo.CREATOR.createFromParcel(parcel)
            // The read string is passed explicitly, so the default message applies only when a
            // caller omits it, never when unparceling.
            val errorInfo = parcel.readString()!!
            // errorInfo is non-null here, because the !! above throws NullPointerException on a
            // null read.
            return FailureDownloadEvent(fileInfo, errorInfo)
        }

        override fun newArray(size: Int): Array<FailureDownloadEvent?> {
            return arrayOfNulls(size)
        }

    }

}
