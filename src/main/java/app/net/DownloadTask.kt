/*
 * Describes one download task by name, source type and URL, together with its update record and
 * resolved path results, and moves it across a Parcel. Writing and reading must follow the same
 * field sequence: enums travel by name, and the path list travels as a count followed by its
 * entries. equals and hashCode cover the same eight fields, and isUpdateRequired defers to the
 * update record's expiry.
 */
package app.net

import android.os.Parcel
import android.os.Parcelable
import app.common.StatisticsReporter

class DownloadTask(
        val name: String,
        private val pathSourceCategory: SourceType,
        val url: String,
        val checkMethod: Protocol = Protocol.HTTP,
        val updateRecord: UpdateLog = UpdateLog(expireMs = DEFAULT_EXPIRE_MILLIS),
        private var currentHashCode: Int = 0,
        val pathList: MutableList<PathResult> = mutableListOf(),
        var lastUpdateTime: Long = 0L
) : Parcelable {

    companion object {
        val minExpireMillis
            get() = MIN_EXPIRE_MILLIS

        val defaultExpireMillis
            get() = DEFAULT_EXPIRE_MILLIS

        /**
         * 1000 × 60 × 3 = 180000 ms. The default below is 600000 ms and seeds updateRecord's
         * expiry when the caller passes no record.
         */
        private const val MIN_EXPIRE_MILLIS: Long = 1000 * 60 * 3 // ms in 3 min
        private const val DEFAULT_EXPIRE_MILLIS: Long = 1000 * 60 * 10 // ms in 10 min

        @JvmField val CREATOR: Parcelable.Creator<DownloadTask> = DownloadTaskCreator()
    }

    /**
     * Replaces the contents in place, so the list object that other holders reference stays the
     * same.
     */
    fun updatePathList(newPathList: List<PathResult>) {
        pathList.clear()
        pathList.addAll(newPathList)
    }

    /**
     * Any URL beginning with http, https ones included, maps to DIRECT; every other URL, an empty
     * one included, maps to INDIRECT.
     */
    fun getFetchMethod(): ConnectionMode {
        return if (url.startsWith("http")) {
            ConnectionMode.DIRECT
        } else {
            ConnectionMode.INDIRECT
        }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadTask) return false

        if (name != other.name) return false
        if (pathSourceCategory != other.pathSourceCategory) return false
        if (url != other.url) return false
        if (checkMethod != other.checkMethod) return false
        if (updateRecord != other.updateRecord) return false
        if (currentHashCode != other.currentHashCode) return false
        if (pathList != other.pathList) return false
        if (lastUpdateTime != other.lastUpdateTime) return false

        return true
    }

    /**
     * Combines the fields that equals checks, in the same order, using the usual 31 multiplier, so
     * equal tasks produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + pathSourceCategory.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + checkMethod.hashCode()
        result = 31 * result + updateRecord.hashCode()
        result = 31 * result + currentHashCode
        result = 31 * result + pathList.hashCode()
        result = 31 * result + lastUpdateTime.hashCode()
        return result
    }

    /**
     * Building the string calls logUpdates on the update record as a side effect, and shows the
     * record count against StatisticsReporter.MAX_UPDATE_RECORD.
     */
    override fun toString(): String {
        return "name = $name, " +
                "pathSourceCategory = ${pathSourceCategory.name}, " +
                "url = $url, fetchMethod = ${getFetchMethod().name}, " +
                "checkMethod = ${checkMethod.name}, " +
                "updateRecord[${updateRecord.updateList.size}/${StatisticsReporter.MAX_UPDATE_RECORD}] = ${updateRecord.also { it.logUpdates() }}, " +
                "currentHashCode = $currentHashCode, pathList = $pathList, "
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(pathSourceCategory.name)
        dest.writeString(url)
        dest.writeString(checkMethod.name)
        // The update record writes its own fields inline here, so UpdateLog.CREATOR must read them
        // back at this same point.
        updateRecord.writeToParcel(dest, flags)
        dest.writeInt(currentHashCode)

        val pathListSize: Int = pathList.size
        // The count comes first so the reader can size its list and knows how many PathResult
        // entries follow.
        dest.writeInt(pathListSize)
        for (pathResult: PathResult in pathList) {
            pathResult.writeToParcel(dest, flags)
        }

        dest.writeLong(lastUpdateTime)
    }

    class DownloadTaskCreator : Parcelable.Creator<DownloadTask> {

        override fun createFromParcel(parcel: Parcel): DownloadTask {
            val name = parcel.readString()!!
            // valueOf throws IllegalArgumentException for an unknown name, and the !! throws if
            // the Parcel held a null string.
            val pathSourceCategory = SourceType.valueOf(parcel.readString()!!)
            val url = parcel.readString()!!
            val protocol = Protocol.valueOf(parcel.readString()!!)
            val updateRecord = UpdateLog.CREATOR.createFromParcel(parcel)
            val currentHashCode = parcel.readInt()

            val pathListSize = parcel.readInt()
            val pathList = ArrayList<PathResult>(pathListSize)
            for (i in 0 until pathListSize) {
                pathList.add(PathResult.CREATOR.createFromParcel(parcel))
            }

            val lastUpdateTime = parcel.readLong()

            return DownloadTask(name, pathSourceCategory, url, protocol, updateRecord, currentHashCode, pathList, lastUpdateTime)
        }

        override fun newArray(size: Int): Array<DownloadTask?> {
            return arrayOfNulls(size)
        }

    }

    fun isUpdateRequired(): Boolean {
        return updateRecord.isExpired()
    }

}
