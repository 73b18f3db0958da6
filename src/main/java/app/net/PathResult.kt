/*
 * Holds the outcome of checking one network path and derives display strings from it. The label is
 * the lowercased LinkKind name, plus an "S" for https paths of any kind except CF; channelId
 * returns that label and channelName the formatted pathId. Parcelling writes the ten constructor
 * fields in declaration order, enums as their names, and PathResultCreator reads them back in that
 * order. The companion's comparator ranks successful paths first, then by LinkKind declaration
 * order.
 */
package app.net

import android.os.Parcel
import android.os.Parcelable
import app.common.DateUtils
import app.util.ToastUtil
import java.util.Date
import java.util.Locale

data class PathResult(
    val pathSourceName: String,// 路径来源
    val pathType: LinkKind = LinkKind.CF, //路径类型
    val pathId: Int = 0, //路径id ，同一类型路径的序号
    var url: String = "", // 具体路径
    val checkMethod: Protocol = Protocol.HTTPS, // 检测用的请求方式
    var checkResult: ConnectionState = ConnectionState.UNCERTAIN, // 检测结果
    val checkMessage: String = "", // 检测消息
    var time: Long = 0, //检测时间
    var bandwidth: Int = 0, // 检测带宽
    val pathV: Int = 0,
) : Parcelable {
    /**
     * pathUrl, pathSource and source are getters over url and pathSourceName, so they follow later
     * changes to the mutable url.
     */
    val pathUrl: String
        get() = url

    val pathSource: String
        get() = pathSourceName

    val source: String
        get() = pathSourceName

    val channelName: String
        get() = formatPathId()

    val channelId: String
        get() = label

    /**
     * https路径自动加上https标记
     * 通过路径或路径方式判断是否是https路径
     */
    val label: String
        get() {
            val label = pathType.name.lowercase()
            return label + httpsSuffix
        }

    val httpsSuffix: String
        get() {
            // CF paths never get the suffix, whatever their url or checkMethod.
            if (isCfPath) return ""
            val isHttps = if (isHttpUrl) url.startsWith("https", ignoreCase = true)
            else checkMethod == Protocol.HTTPS
            return if (isHttps) "S" else ""
        }
    private val isHttpUrl: Boolean
        get() {
            // Matches both "http" and "https" urls, ignoring case.
            val isHttp = url.startsWith("http", ignoreCase = true)
            return isHttp
        }
    val isCfPath: Boolean
        get() {
            return pathType == LinkKind.CF
        }

    val isSuccess: Boolean
        get() = checkResult == ConnectionState.SUCCESS

    /**
     * True for every state except SUCCESS, including UNCERTAIN.
     */
    val isFailed: Boolean
        get() = !isSuccess

    fun prependHttps() {
        if (isCfPath) {
            if (!url.startsWith("http")) {
                url = "https://$url"
            }
        }
    }

    fun formatPathId(): String {
        // The pattern comes from NetworkConfig and is applied with the default locale, which can
        // change how the digits are rendered.
        return String.format(Locale.getDefault(), NetworkConfig.getNumberFormat(), pathId)
    }

    fun describe(): String {
        return "[${ToastUtil.describeStatus(isSuccess)}]: ${formatPathId()}, $url"

    }

    companion object {
        private val sortComparator = Comparator(PathResult::comparePaths)

        /**
         * Successful paths come before failed ones. Ties fall back to LinkKind declaration
         * order.
         */
        private fun comparePaths(first: PathResult, second: PathResult): Int {
            return if (first.isSuccess != second.isSuccess) {
                // Booleans order false before true, so swapping the arguments puts a success
                // first. If first succeeded and second failed, the call is compareValues(false,
                // true), which is negative.
                compareValues(second.isSuccess, first.isSuccess)
            } else {
                first.pathType.compareTo(second.pathType)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PathResult> = PathResultCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly. Enums travel by name, so the reading
     * side needs a LinkKind, Protocol or ConnectionState constant with the same name, or
     * enumValueOf throws.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pathSourceName)
        dest.writeString(pathType.name)
        dest.writeInt(pathId)
        dest.writeString(url)
        dest.writeString(checkMethod.name)
        dest.writeString(checkResult.name)
        dest.writeString(checkMessage)
        dest.writeLong(time)
        dest.writeInt(bandwidth)
        dest.writeInt(pathV)
    }

    override fun toString(): String {
        val typeStr = "pathType: ${pathType.name}, "
        val pathIdStr = "pathId: ${formatPathId()}, "
        val pathUrlStr = "pathUrl：$url, "
        val checkMethodStr = "checkMethod：${checkMethod.name}, "
        val checkResultStr = "檢測結果：[${checkResult.name}, ${checkMessage}], "
        // A time of 0 formats as the epoch instant.
        val timeStr = "时间：${DateUtils.formatDate(Date(time), DateUtils.dateTimeFormat)},"
        val bandwidthStr = "带宽：${bandwidth}"
        return typeStr + pathIdStr + pathUrlStr + checkMethodStr + checkResultStr + timeStr + bandwidthStr + "\n"
    }

    class PathResultCreator : Parcelable.Creator<PathResult> {
        override fun createFromParcel(parcel: Parcel): PathResult {
            // The !! reads throw NullPointerException if a null string was written.
            return PathResult(
                parcel.readString()!!,
                enumValueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!,
                enumValueOf(parcel.readString()!!),
                enumValueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PathResult?> {
            return arrayOfNulls(size)
        }
    }
}
