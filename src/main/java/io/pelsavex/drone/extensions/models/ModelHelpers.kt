/*
 * Maps a service event to its Parcelable model and reads that model from an Android Message.
 * getClassFromEvent finds the class whose annotation names the event, and resolveFromMessage
 * unparcels the VALUE bundle entry as that class.
 */
package io.pelsavex.drone.extensions.models

import android.os.Build
import android.os.Message
import android.os.Parcelable
import io.pelsavex.drone.extensions.DroneServiceDataKey
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation
import io.pelsavex.drone.extensions.eventModelAnnotationClasses

/**
 * Matches on integer codes rather than instances; the first tagged class wins, and null means no
 * listed class is tagged for the event.
 */
fun getClassFromEvent(event: DroneServiceEvent) = eventModelAnnotationClasses.firstOrNull {
    val classAnnotation = it.annotations.filterIsInstance<ModelEventAnnotation>().firstOrNull()
    classAnnotation?.event?.objectInstance?.value == event.value
}?.java

fun <T: Parcelable?> resolveFromMessage(event: DroneServiceEvent, message: Message) : T? {
    val clazz = getClassFromEvent(event)
    return if (clazz != null)
        // The getParcelable overload that takes a class exists only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            message.data.getParcelable(DroneServiceDataKey.VALUE.value, clazz) as T
        else {
            // The bundle needs the model's class loader to unparcel it
            message.data.classLoader = clazz.classLoader
            message.data.getParcelable<T>(DroneServiceDataKey.VALUE.value)
        }
    else null
}
