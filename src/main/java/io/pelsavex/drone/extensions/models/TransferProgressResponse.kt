/*
 * Carries a file path and its progress as a percentage Double, as a Parcelable for the
 * file-progress event. The string is written before the Double, and the Parcel constructor,
 * invoked through CREATOR, reads them in that order.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(event = DroneServiceEvent.RESPONSE_FILE_PROGRESS::class)
@HandWrittenParcelable
data class TransferProgressResponse(val filePath: String, val progressInPercent: Double) :
    Parcelable {

    /**
     * Reading the Double before the string would misread the parcel, because values are read by
     * position; a null path throws through !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeDouble(progressInPercent)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TransferProgressResponse> {
        override fun createFromParcel(parcel: Parcel) = TransferProgressResponse(parcel)

        override fun newArray(size: Int): Array<TransferProgressResponse?> {
            return arrayOfNulls(size)
        }
    }
}
