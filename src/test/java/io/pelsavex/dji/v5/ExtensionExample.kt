/*
 * Drives one full session against the real service for manual runs. The steps are: connect,
 * START_CONNECTION, product info, a transfer between the optional transfer.start and transfer.end
 * dates, then stop, destroy, disconnect and unbind. RecordingClient prints every event along the
 * way. The run ends by listing the transfer folder with each file's size and SHA-256, so the
 * copies can be checked against the card.
 */
package io.pelsavex.dji.v5

import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.StartTransferRequest
import java.security.MessageDigest
import java.text.SimpleDateFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs the extension under Robolectric as Android would, and drives every job from a client app.
 * Input, as system properties: aircraft.product, aircraft.serialNumber and aircraft.card for the
 * stand-in aircraft, transfer.start and transfer.end (yyyy-MM-dd'T'HH:mm:ss, local time).
 */
@RunWith(RobolectricTestRunner::class)
class ExtensionExample {

    /**
     * An unset property gives null, which leaves that end of the range open. A value that does not
     * match the pattern makes parse throw.
     */
    private fun date(property: String) =
        System.getProperty(property)?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(it) }

    @Test
    fun run() {
        val host = ExtensionHost()
        val client = RecordingClient(host.app)
        client.connect()

        client.entry.send(DroneServiceEvent.START_CONNECTION)
        client.request(DroneServiceEvent.GET_PRODUCT_INFO)
        client.request(
            DroneServiceEvent.START_FILE_TRANSFER,
            StartTransferRequest(date("transfer.start"), date("transfer.end"))
        )
        // Waits up to two minutes for the transfer to end either way. Running out only prints a
        // note, and the session is shut down anyway.
        val ended = client.idleUntil(120_000) {
            client.payloads(DroneServiceEvent.RESPONSE_FILE_TRANSFER_COMPLETED).isNotEmpty() ||
                client.payloads(DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED).isNotEmpty()
        }
        if (!ended) println("The transfer did not end within two minutes")
        client.request(DroneServiceEvent.STOP_FILE_TRANSFER)
        client.request(DroneServiceEvent.DESTROY_CONNECTION)
        // Runs the looper for a second so that the replies to STOP and DESTROY are handled before
        // disconnecting.
        client.idleUntil(1_000) { false }
        client.entry.disconnect(host.app)
        client.idleUntil(1_000) { !client.connected }
        host.unbind()

        println("Transfer folder ${FileStore.transferFolder}:")
        // listFiles() gives null when the folder does not exist, and !! then throws.
        FileStore.transferFolder.listFiles()!!.sortedBy { it.name }.forEach {
            val sha256 = MessageDigest.getInstance("SHA-256").digest(it.readBytes()).joinToString("") { byte -> "%02x".format(byte) }
            println("  ${it.name} ${it.length()} bytes sha256 $sha256")
        }
    }
}
