/*
 * Keeps a log of update attempts and decides from the newest record whether the last update has
 * expired. addResult keeps only the current run in updateList: a success replaces everything, and
 * a failure is appended after earlier failures but replaces a trailing success. history keeps
 * every added record, but it is declared outside the constructor, so it is left out of equals,
 * copy and parcelling and starts empty after a parcel round trip.
 */
package app.net

import android.os.Parcel
import android.os.Parcelable
import app.common.DateUtils
import app.common.Logger
import app.util.ToastUtil
import java.util.Date

data class UpdateLog(
    val updateList: MutableList<UpdateResult> = mutableListOf(),  //成功重置列表, 失败加入列表
    val expireMs: Long,// 过期时间
    val singleExpireMs: Long = DownloadTask.minExpireMillis,//只有一条记录时的过期时间
) : Parcelable {
    private val history = mutableListOf<UpdateResult>()  // 历史记录

    fun logUpdates() {
        Logger.print("更新记录：${formatList(history)}")
    }

    fun isExpired(): Boolean {
        Logger.print(formatList(updateList))
        if (updateList.isEmpty()) return true// 无记录，已过期
        val record = updateList.last()

        // Holds true while the newest record is still valid. For example, with expireMs 60000 and
        // two failures, the newest 30000 ms old, this is true and isExpired returns false.
        val expired = if (updateList.size == 1) {
            // 只有1条记录，有效期：成功记录永久有效，失败记录用单条过期时间
            record.isSuccess || Date().time - record.updateTime.time < singleExpireMs
        } else {
            // 多于1条记录，有效期为设置的有效期
            Date().time - record.updateTime.time < expireMs
        }
        return !expired
    }

    fun addResult(updateResult: UpdateResult) {
        if (updateResult.isSuccess) {
            updateList.clear()// 清空
        } else {
            //上次更新成功，再次添加时清空成功记录，上次失败则不清空
            if (updateList.isNotEmpty() && updateList.last().isSuccess) {
                updateList.clear()
            }
        }
        updateList.add(updateResult)
        history.add(updateResult)
    }

    private fun formatList(list: List<UpdateResult>): String {
        return list.joinToString { record -> formatRecord(record) }
    }

    private fun formatRecord(updateResult: UpdateResult): CharSequence {
        val success = ToastUtil.describeStatus(updateResult.isSuccess)
        return "[$success, ${DateUtils.formatDate(updateResult.updateTime, DateUtils.dateTimeFormat)}]"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateLog> = UpdateLogCreator()
    }

    class UpdateLogCreator : Parcelable.Creator<UpdateLog> {
        override fun createFromParcel(parcel: Parcel): UpdateLog {
            val updateListSize = parcel.readInt()
            val updateList = mutableListOf<UpdateResult>()
            // Reads exactly the count written first, then the two longs, mirroring writeToParcel.
            for (i in 0 until updateListSize) {
                updateList.add(UpdateResult.CREATOR.createFromParcel(parcel))
            }
            return UpdateLog(
                updateList,
                parcel.readLong(),
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<UpdateLog?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(updateList.size)
        for (item in updateList) {
            // Each UpdateResult is written inline with no length of its own, so the count written
            // above is what lets the reader find where the longs start.
            item.writeToParcel(dest, flags)
        }
        dest.writeLong(expireMs)
        dest.writeLong(singleExpireMs)
    }

    override fun toString(): String {
        return "更新记录：${formatList(updateList)}"
    }

}
