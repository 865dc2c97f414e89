/*
 * Contract passed to DroneServiceEntry.connect; RemoteServiceConnection calls onConnected and
 * onDisconnected as binding state changes.
 */
package io.pelsavex.drone.extensions.client

import android.os.Message
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent

interface IDroneServiceHandler {
    fun onConnected()
    fun onDisconnected()
    fun onResponseReceived(event: DroneServiceEvent, message: Message, result: Parcelable?)
}
