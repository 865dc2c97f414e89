/*
 * Client-side handler on the main looper that turns each reply message into an event and payload
 * and hands them to the IDroneServiceHandler delegate.
 */
package io.pelsavex.drone.extensions.client

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.resolveFromMessage
import org.slf4j.LoggerFactory

class DroneServiceClientDelegate(private val delegate: IDroneServiceHandler): Handler(
    Looper.getMainLooper()) {
    companion object {
        private val Log = LoggerFactory.getLogger(DroneServiceClientDelegate::class.java)
    }

    override fun handleMessage(msg: Message) {
        val op = DroneServiceEvent.fromInt(msg.what)
        Log.debug("Message received: {}", op)
        // Codes that fromInt cannot map are logged as null and dropped, so they never reach the
        // delegate.
        if (null != op) {
            val data = resolveFromMessage<Parcelable?>(op, msg)
            delegate.onResponseReceived(op, msg, data)
        }
    }
}
