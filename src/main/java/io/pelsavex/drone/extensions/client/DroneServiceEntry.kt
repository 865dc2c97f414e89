/*
 * Binds to one resolved Android service and exchanges Message objects with it through Messengers.
 * connect creates a ServiceConnection and a reply Messenger built on DroneServiceClientDelegate,
 * then binds with BIND_AUTO_CREATE. Once onServiceConnected stores the service Messenger, the send
 * and getAsync overloads can deliver requests. Plain send routes replies to the shared reply
 * Messenger, while each callback overload makes its own Messenger on the main looper, so only that
 * request's callback sees the reply. The SendCallback overloads wrap their callback in a lambda
 * and call the two core methods.
 */
package io.pelsavex.drone.extensions.client

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable

import io.pelsavex.drone.extensions.DroneServiceDataKey
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.resolveFromMessage

/**
 * Wraps one resolved service. messenger is non-null only between onServiceConnected and
 * onServiceDisconnected or disconnect, and every send is a no-op outside that window.
 */
class DroneServiceEntry(val info: ResolveInfo) {
    var messenger: Messenger? = null

    /**
     * Non-null from connect until disconnect; disconnect unbinds only while it is set.
     */
    private var connection: RemoteServiceConnection? = null

    /**
     * Shared by every plain send and never cleared, so it outlives disconnect.
     */
    private var replyMessenger: Messenger? = null

    fun connect(context: Context, handle: IDroneServiceHandler) {
        val msgHandler = DroneServiceClientDelegate(handle)

        connection = RemoteServiceConnection(handle)
        replyMessenger = Messenger(msgHandler)

        val intent = getIntent()

        // Binding is asynchronous, so messenger stays null until onServiceConnected runs and any
        // send issued right after connect is dropped.
        context.bindService(intent, connection!!, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        // Unbinds while connected, binding or after the service died, once per connect.
        if (connection != null) {
            context.unbindService(connection!!)
            connection = null
            messenger = null
        }
    }

    /**
     * An explicit intent naming the resolved package and class, so the bind targets exactly that
     * component.
     */
    fun getIntent(): Intent {
        val intent = Intent()
        val serviceInfo = info.serviceInfo

        intent.setClassName(serviceInfo.packageName, serviceInfo.name)

        return intent
    }

    fun send(action: DroneServiceEvent) {
        // arg1 stays 0 here, unlike the callback overloads, so the message is not flagged as a
        // request.
        val msg = Message.obtain(null, action.value)
        msg.replyTo = replyMessenger
        messenger?.send(msg)
    }

    /**
     * Result is always Unit because plain sends resolve no typed payload.
     */
    fun send(action: DroneServiceEvent, callback: SendCallback<Unit>) {
        send(action, null) { event, message ->
            callback.onReceive(event, message, Unit)
        }
    }

    fun send(action: DroneServiceEvent, data: Parcelable, callback: SendCallback<Unit>) {
        send(action, data) { event, message ->
            callback.onReceive(event, message, Unit)
        }
    }

    fun send(action: DroneServiceEvent, data: Parcelable?, callback: (DroneServiceEvent?, Message) -> Unit) {
        // arg1 = 1 marks the message as a request expecting a reply
        val msg = Message.obtain(null, action.value, 1, 0)

        // A fresh Messenger per call ties the reply to this callback, which runs on the main
        // thread whatever thread called send.
        msg.replyTo = Messenger(object: Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // The event may be null when fromInt matches no code; the callback receives it
                // unchanged.
                callback(DroneServiceEvent.fromInt(msg.what), msg)
            }
        })

        // With null data the message carries no payload.
        if (data != null)
            msg.data.putParcelable(DroneServiceDataKey.VALUE.value, data)

        messenger?.send(msg)
    }

    fun <T: Parcelable> getAsync(action: DroneServiceEvent, callback: SendCallback<T>) {
        getAsync(action, null, callback)
    }

    fun <T: Parcelable> getAsync(action: DroneServiceEvent, callback: (DroneServiceEvent?, Message, T?) -> Unit) {
        getAsync<T>(action, null, callback)
    }

    fun <T: Parcelable> getAsync(action: DroneServiceEvent, requestData: Parcelable?, callback: SendCallback<T>) {
        getAsync<T>(action, requestData) { event, message, result ->
            callback.onReceive(event, message, result)
        }
    }

    fun <T: Parcelable> getAsync(action: DroneServiceEvent, requestData: Parcelable?, callback: (DroneServiceEvent?, Message, T?) -> Unit) {
        // arg1 = 1 marks the message as a request expecting a reply
        val msg = Message.obtain(null, action.value, 1, 0)

        // Replies are resolved into a typed payload unless the event is unknown or reports a failure
        msg.replyTo = Messenger(object: Handler(Looper.getMainLooper()) {
            @SuppressLint("AnnotateVersionCheck")
            @Suppress("UNCHECKED_CAST")
            override fun handleMessage(msg: Message) {
                val eventFromMessage = DroneServiceEvent.fromInt(msg.what)

                // Example: a reply whose what matches no event, or RESPONSE_FAILED, reaches the
                // callback with a null result, and resolveFromMessage is skipped.
                if (eventFromMessage == null || eventFromMessage == DroneServiceEvent.RESPONSE_FAILED) {
                    callback(DroneServiceEvent.fromInt(msg.what), msg, null)

                    return
                }

                val result = resolveFromMessage<T>(eventFromMessage, msg)

                callback(eventFromMessage, msg, result)
            }
        })

        if (requestData != null)
            msg.data.putParcelable(DroneServiceDataKey.VALUE.value, requestData)

        messenger?.send(msg)
    }

    /**
     * For getAsync, result is null on failure or an unknown event.
     */
    interface SendCallback<T> {
        fun onReceive(event: DroneServiceEvent?, message: Message, result: T?)
    }

    /**
     * Inner so it can set the enclosing entry's messenger.
     */
    inner class RemoteServiceConnection(private val handler: IDroneServiceHandler): ServiceConnection {
        override fun onServiceConnected(component: ComponentName, binder: IBinder) {
            // Set before onConnected fires, so sends made inside onConnected go through.
            messenger = Messenger(binder)

            handler.onConnected()
        }

        override fun onServiceDisconnected(component: ComponentName) {
            // Cleared before notifying, so sends made inside onDisconnected are dropped;
            // connection is kept so disconnect can still unbind.
            messenger = null

            handler.onDisconnected()
        }
    }
}
