/*
 * Carries a string key with a sorted set of Long weights across Android Parcels. writeToParcel
 * writes the key first and then the whole set as one Serializable value, and StandardWeightCreator
 * reads them back in that same order, so the two sides must be changed together.
 */
package ai.albeto.android.albeto.dataSource.recorderDevice

import android.os.Parcel
import android.os.Parcelable
import java.util.TreeSet

data class CHRecorderStandardWeight(
    var key: String, var standardWeights: TreeSet<Long>) : Parcelable {
    constructor() : this("", TreeSet())

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeSerializable(standardWeights)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CHRecorderStandardWeight> = StandardWeightCreator()
    }
    class StandardWeightCreator : Parcelable.Creator<CHRecorderStandardWeight> {
        override fun createFromParcel(parcel: Parcel): CHRecorderStandardWeight {
            // If the parcel holds a null key, the !! throws here instead of building an object.
            return CHRecorderStandardWeight(
                parcel.readString()!!,
                parcel.readSerializable() as TreeSet<Long>
            )
        }

        override fun newArray(size: Int): Array<CHRecorderStandardWeight?> {
            return arrayOfNulls(size)
        }
    }
}
