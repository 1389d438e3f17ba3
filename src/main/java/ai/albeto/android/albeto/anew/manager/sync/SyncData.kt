/*
 * Parcelable holder for one file's sync state: stage, file key, speed and progress.
 * createFromParcel reads the fields back in exactly the order writeToParcel writes them.
 */
package ai.albeto.android.albeto.anew.manager.sync

import android.os.Parcel
import android.os.Parcelable

data class SyncData(
    var type: SyncType = SyncType.IDLE,
    var fileKey: String = "",
    var speed: Double = 0.0,
    var progress: Int = 0,
) :
    Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum is stored by its name, so the reading side depends on that name still matching
        // a SyncType constant.
        out.writeString(type.name)
        out.writeString(fileKey)
        out.writeDouble(speed)
        out.writeInt(progress)
    }

    companion object CREATOR : Parcelable.Creator<SyncData> {
        override fun createFromParcel(parcel: Parcel): SyncData {
            // Throws if either string is null or if the name matches no SyncType constant.
            return SyncData(
                SyncType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<SyncData?> = arrayOfNulls<SyncData>(size)

    }

}
