/*
 * A download event that carries a FileInfo plus downloaded size, total size, time used and speed
 * as longs. No units are set here; the values are stored, compared and printed as given. timeUsed
 * is private yet still written to the parcel and included in equals, hashCode and toString. The
 * parcel holds FileInfo's data and then four longs with no tag or length, so writer and reader
 * must agree on that exact sequence.
 */
package app.download.event

import android.os.Parcel
import android.os.Parcelable

class ProgressDownloadEvent(
        private val fileInfo: FileInfo,
        val downSize: Long,
        val totalSize: Long,
        private val timeUsed: Long,
        val speed: Long
) : DownloadEvent(fileInfo) {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProgressDownloadEvent> = ProgressDownloadEventCreator()

    }

    override fun getFileInfo(): FileInfo {
        return this.fileInfo
    }

    /**
     * All five fields take part, so two progress reports that differ only in speed are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressDownloadEvent) return false

        if (fileInfo != other.fileInfo) return false
        if (downSize != other.downSize) return false
        if (totalSize != other.totalSize) return false
        if (timeUsed != other.timeUsed) return false
        if (speed != other.speed) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as result = 31 * result + hash, so every field equals compares
        // also affects the hash, and equal events always hash alike.
        var result = fileInfo.hashCode()
        result = 31 * result + downSize.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + timeUsed.hashCode()
        result = 31 * result + speed.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProgressDownloadEvent(fileInfo=$fileInfo, downSize=$downSize, totalSize=$totalSize, timeUsed=$timeUsed, speed=$speed)"
    }

    override fun describeContents() = 0

    /**
     * FileInfo comes first, then the four longs in constructor order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        fileInfo.writeToParcel(dest, flags)
        dest.writeLong(downSize)
        dest.writeLong(totalSize)
        dest.writeLong(timeUsed)
        dest.writeLong(speed)
    }

    class ProgressDownloadEventCreator : Parcelable.Creator<ProgressDownloadEvent> {

        override fun createFromParcel(parcel: Parcel): ProgressDownloadEvent {
            // Kotlin evaluates arguments left to right, so the longs are read as downSize,
            // totalSize, timeUsed, speed, matching writeToParcel. Reordering the constructor
            // parameters would swap these values.
            return ProgressDownloadEvent(
                    FileInfo.CREATOR.createFromParcel(parcel),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ProgressDownloadEvent?> {
            return arrayOfNulls(size)
        }

    }

}
