/*
 * Carries a download's source, which is a URL, a file path or a content Uri, plus whether to
 * auto-install an APK. It is flattened to a Parcel field by field and rebuilt through CREATOR,
 * which reads the fields back in the same order.
 */
package app.download.event

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.file.FileStorage

data class FileInfo(
        val downUrl: String = "",
        val filePath: String = "",
        var uri: Uri? = null,
        var autoInstallApk: Boolean = false
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FileInfo> = FileInfoCreator()

    }

    override fun describeContents() = 0

    /**
     * The write order must match createFromParcel exactly, and the Boolean travels as an Int, 1
     * for true and 0 for false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(downUrl)
        dest.writeString(filePath)
        dest.writeParcelable(uri, flags)
        dest.writeInt(if (autoInstallApk) 1 else 0)
    }

    /**
     * A non-empty URL always suffices. Otherwise scoped storage needs a Uri and other storage
     * needs a non-empty path, so a path with no Uri fails under scoped storage.
     */
    fun hasValidSource(): Boolean {
        return downUrl.isNotEmpty() || if (FileStorage.instance.isScopedStorage()) uri != null else filePath.isNotEmpty()
    }

    class FileInfoCreator : Parcelable.Creator<FileInfo> {

        override fun createFromParcel(parcel: Parcel): FileInfo {
            return FileInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readParcelable(FileInfo::class.java.classLoader),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FileInfo?> {
            return arrayOfNulls(size)
        }

    }

}
