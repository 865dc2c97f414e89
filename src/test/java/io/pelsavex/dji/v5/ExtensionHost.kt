/*
 * Plays Android's part for the tests. ExtensionHost creates the real DroneServiceV5 through
 * Robolectric, registers its binder so that binding to that component receives it, and fakes the
 * free space where the transfer folder lives. RecordingClient is the app side: it finds the
 * service through DroneServiceClient, connects, sends requests, and records every reply and event
 * in arrival order. Tests build a host first, then a client on host.app, and wait with idleUntil,
 * which runs the main looper so that queued messages are delivered.
 */
package io.pelsavex.dji.v5

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import io.pelsavex.drone.extensions.client.DroneServiceClient
import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.client.IDroneServiceHandler
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/**
 * The host's part that Android plays for the extension: the real DroneServiceV5, bound by its
 * binder, and free space on the external storage where the transfer folder is.
 */
class ExtensionHost(freeSpaceMB: Long = 16 * 1024) {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * create() runs the service's onCreate, and this one instance serves every binding.
     */
    private val controller = Robolectric.buildService(DroneServiceV5::class.java).create()

    init {
        // onBind runs once, here, and every later bind to the component gets the binder it
        // returns.
        val binder = controller.get().onBind(Intent("io.pelsavex.drone.extensions.DroneService"))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DroneServiceV5::class.java), binder)
        setFreeSpace(freeSpaceMB)
    }

    fun setFreeSpace(megabytes: Long) {
        // Converts megabytes to 4096-byte blocks, so 1199 MB gives 1199 × 256 = 306 944 blocks.
        // toInt wraps for more than Int.MAX_VALUE blocks, which is about 8 TB.
        val blocks = megabytes * 1024 * 1024 / 4096
        // Total, free and available are all set to the same count, so the folder shows exactly
        // that much room.
        ShadowStatFs.registerStats(FileStore.transferFolder, blocks.toInt(), blocks.toInt(), blocks.toInt())
    }

    /**
     * Unbinds the service as Android does once its last client is gone.
     */
    fun unbind() {
        controller.unbind()
    }
}

/**
 * A client app: finds the extension through the client library and prints every reply and event.
 */
class RecordingClient(private val context: Context) : IDroneServiceHandler {
    /**
     * single() throws unless exactly one service is found.
     */
    val entry = DroneServiceClient.getAvailableClients(context.packageManager).single()
    /**
     * Each entry pairs an event, or null when the code is unknown, with its payload. Request
     * replies and unsolicited events both land here.
     */
    val events = mutableListOf<Pair<DroneServiceEvent?, Parcelable?>>()
    var connected = false

    fun connect() {
        entry.connect(context, this)
        // The result is ignored here; a failed connection shows as connected staying false.
        idleUntil { connected }
    }

    /**
     * The reply arrives through the callback rather than the return value, and the callback's
     * middle argument is ignored.
     */
    fun request(action: DroneServiceEvent, data: Parcelable? = null) =
        entry.getAsync<Parcelable>(action, data) { event, _, result -> record(event, result) }

    /**
     * Events without a payload give null entries, as in listOf(null).
     */
    fun payloads(event: DroneServiceEvent) = events.filter { it.first == event }.map { it.second }

    /**
     * Runs the main looper until the condition holds or the time is up.
     */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean): Boolean {
        // The condition is checked after each pass, so a condition that is already true returns at
        // once. A condition that is never false, like { false }, returns false only after the
        // timeout. The 10 ms sleep lets work off the main thread progress between passes.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    private fun record(event: DroneServiceEvent?, result: Parcelable?) {
        println("${event?.javaClass?.simpleName ?: "unknown"} ${result ?: ""}")
        events += event to result
    }

    override fun onConnected() {
        connected = true
        println("onConnected")
    }

    override fun onDisconnected() {
        connected = false
        println("onDisconnected")
    }

    override fun onResponseReceived(event: DroneServiceEvent, message: Message, result: Parcelable?) =
        record(event, result)
}
