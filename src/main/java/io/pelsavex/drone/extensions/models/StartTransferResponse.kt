/*
 * Wraps the number of files in a started transfer as a Parcelable for the transfer-started event.
 * writeToParcel writes that one Int, and CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(event = DroneServiceEvent.RESPONSE_FILE_TRANSFER_STARTED::class)
@HandWrittenParcelable
data class StartTransferResponse(val fileCount: Int) : Parcelable {

    /**
     * Reads the Int that writeToParcel wrote; any field added later must be read in the same order
     * it is written.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fileCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StartTransferResponse> {
        override fun createFromParcel(parcel: Parcel): StartTransferResponse {
            return StartTransferResponse(parcel)
        }

        override fun newArray(size: Int): Array<StartTransferResponse?> {
            return arrayOfNulls(size)
        }
    }
}
