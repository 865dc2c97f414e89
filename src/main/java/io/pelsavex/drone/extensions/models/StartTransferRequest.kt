/*
 * Carries start and end dates, either of which may be null, as a Parcelable request model tagged
 * for START_FILE_TRANSFER commands.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcelable
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
@ModelEventAnnotation(DroneServiceEvent.START_FILE_TRANSFER::class)
data class StartTransferRequest(val startDate: Date?, val endDate: Date?) : Parcelable
