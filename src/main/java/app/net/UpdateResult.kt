/*
 * Records whether one update succeeded and when, with the time defaulting to the moment of
 * construction. The flag is parcelled as 1 or 0 and the Date as a Serializable, and the creator
 * reads them back in that order.
 */
package app.net

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class UpdateResult(
    val isSuccess: Boolean,
    val updateTime: Date = Date(),
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isSuccess) 1 else 0)
        parcel.writeSerializable(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateResult> = UpdateResultCreator()
    }

    class UpdateResultCreator : Parcelable.Creator<UpdateResult> {
        override fun createFromParcel(parcel: Parcel): UpdateResult {
            return UpdateResult(
                parcel.readInt() != 0,
                parcel.readSerializable() as Date,
            )
        }

        override fun newArray(size: Int): Array<UpdateResult?> {
            return arrayOfNulls(size)
        }
    }
}
