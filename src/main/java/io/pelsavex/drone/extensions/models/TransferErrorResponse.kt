/*
 * Carries a failed file's path and an error description as a Parcelable for the transfer-failed
 * event. writeToParcel writes both strings, and the Parcel constructor, reached through CREATOR,
 * reads them back in that order.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(event = DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED::class)
@HandWrittenParcelable
data class TransferErrorResponse(val filePath: String, val description: String) :
    Parcelable {

    /**
     * Strings are read by position, so this order must match writeToParcel; !! throws
     * NullPointerException if either slot holds a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeString(description)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TransferErrorResponse> {
        override fun createFromParcel(parcel: Parcel) = TransferErrorResponse(parcel)

        override fun newArray(size: Int): Array<TransferErrorResponse?> {
            return arrayOfNulls(size)
        }
    }
}
