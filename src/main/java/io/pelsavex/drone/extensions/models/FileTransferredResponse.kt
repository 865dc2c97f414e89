/*
 * Carries the path of a transferred file as a Parcelable model, tagged so it is resolved for
 * RESPONSE_FILE_TRANSFERRED events.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcelable
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation
import kotlinx.parcelize.Parcelize

@Parcelize
@ModelEventAnnotation(DroneServiceEvent.RESPONSE_FILE_TRANSFERRED::class)
data class FileTransferredResponse(val filePath: String) : Parcelable
