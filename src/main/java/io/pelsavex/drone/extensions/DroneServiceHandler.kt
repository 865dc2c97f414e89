/*
 * Server-side base handler that runs on the main looper, decodes each incoming message into an
 * event and payload, and passes them to the subclass's onActionReceived. Replies go back through
 * the caller's Messenger.
 */
package io.pelsavex.drone.extensions

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.resolveFromMessage
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

abstract class DroneServiceHandler() : Handler(Looper.getMainLooper()) {
    companion object {
        private val Log = LoggerFactory.getLogger(DroneServiceHandler::class.java)
    }

    fun reply(replyTo: Messenger?, event: DroneServiceEvent) {
        if (replyTo == null) return

        reply(replyTo, event, null)
    }

    /**
     * Sets the message's what to the event's integer value and stores any payload in the data
     * bundle under the VALUE key; a null replyTo sends nothing.
     */
    fun reply(replyTo: Messenger?, event: DroneServiceEvent, data: Parcelable?) {
        if (replyTo == null) return

        val message = this.obtainMessage(event.value)

        if (null != data) {
            message.data.putParcelable(DroneServiceDataKey.VALUE.value, data)
        }

        try {
            replyTo.send(message)
        } catch (e: RemoteException) {
            // The client has died; its reply is dropped.
            Log.warn("Reply to a gone client dropped", e)
        }
    }

    override fun handleMessage(msg: Message) {
        val action = DroneServiceEvent.fromInt(msg.what)

        if (null == action) {
            Log.warn("Unknown message")
            return
        } else {
            val data = resolveFromMessage<Parcelable?>(action, msg)
            // runBlocking holds the main thread until the suspend callback returns, so slow work
            // here delays every later message.
            runBlocking {
                // Only an arg1 of exactly 1 gives true; for example, 0 or 2 give false.
                onActionReceived(action, msg, msg.arg1 == 1, data)
            }
        }
    }

    abstract suspend fun onActionReceived(
        action: DroneServiceEvent,
        msg: Message,
        instantCallback: Boolean,
        data: Parcelable?
    )
}
