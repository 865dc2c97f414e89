/*
 * Runs the real DroneServiceV5 under Robolectric through ExtensionHost and drives it from a
 * RecordingClient. It covers binding, connection, product info, media transfer, low storage,
 * stopping and error replies. setUp sets the aircraft.* system properties that the service reports
 * back (TestCopter, SN-42 and a temporary card folder), empties the shared transfer folder and
 * connects a client. tearDown clears those properties so that one test's aircraft does not carry
 * over to the next. Every wait goes through idleUntil, which runs the main looper between checks.
 */
package io.pelsavex.dji.v5

import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.DroneServiceEvent.DESTROY_CONNECTION
import io.pelsavex.drone.extensions.common.DroneServiceEvent.GET_PRODUCT_INFO
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_CONNECTED
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_FAILED
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_FILE_PROGRESS
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_FILE_TRANSFERRED
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_FILE_TRANSFER_COMPLETED
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_FILE_TRANSFER_STARTED
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_LOW_STORAGE_SPACE
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_PRODUCT_INFO
import io.pelsavex.drone.extensions.common.DroneServiceEvent.RESPONSE_SUCCESS
import io.pelsavex.drone.extensions.common.DroneServiceEvent.START_CONNECTION
import io.pelsavex.drone.extensions.common.DroneServiceEvent.START_FILE_TRANSFER
import io.pelsavex.drone.extensions.common.DroneServiceEvent.STOP_FILE_TRANSFER
import io.pelsavex.drone.extensions.models.ErrorResponse
import io.pelsavex.drone.extensions.models.FileTransferredResponse
import io.pelsavex.drone.extensions.models.ProductInfoResponse
import io.pelsavex.drone.extensions.models.StartTransferRequest
import io.pelsavex.drone.extensions.models.StartTransferResponse
import io.pelsavex.drone.extensions.models.TransferErrorResponse
import io.pelsavex.drone.extensions.models.TransferProgressResponse
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DroneServiceV5Test {
    @get:Rule
    val temporary = TemporaryFolder()

    private lateinit var card: File
    private lateinit var host: ExtensionHost
    private lateinit var client: RecordingClient

    @Before
    fun setUp() {
        card = temporary.newFolder("card")
        System.setProperty("aircraft.product", "TestCopter")
        System.setProperty("aircraft.serialNumber", "SN-42")
        System.setProperty("aircraft.card", card.path)
        // The transfer folder is not under the TemporaryFolder, so files left by an earlier test
        // are removed here. transferred() and the byte comparisons rely on this folder starting
        // empty.
        FileStore.transferFolder.deleteRecursively()
        host = ExtensionHost()
        client = RecordingClient(host.app)
        // connect() waits up to ten seconds for onConnected.
        client.connect()
    }

    @After
    fun tearDown() {
        listOf("aircraft.product", "aircraft.serialNumber", "aircraft.card").forEach(System::clearProperty)
    }

    /**
     * Every time falls on the same day and is parsed in the default time zone, so the tests
     * compare only times of day; "10:30:00" gives 10:30 on that day.
     */
    private fun at(time: String): Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-01 $time")!!

    /**
     * Writes 100 000 random bytes so that copies can be compared byte for byte, and stamps the
     * modification time that the transfers select files by. A nested path gets its parent folders
     * first.
     */
    private fun cardFile(path: String, time: String) = File(card, path).apply {
        parentFile!!.mkdirs()
        writeBytes(Random.nextBytes(100_000))
        setLastModified(at(time).time)
    }

    /**
     * START_CONNECTION first, so that the service sends its later events to this client.
     */
    private fun startConnection() {
        // Registration is refused in this setup, so the only reply is RESPONSE_FAILED. Waiting for
        // it makes sure the request has been handled before the test goes on.
        client.entry.send(START_CONNECTION)
        assertTrue(client.idleUntil { client.payloads(RESPONSE_FAILED).isNotEmpty() })
    }

    private fun transfer(startDate: Date?, endDate: Date?) {
        // Clearing first makes the events, and so transferred(), cover only this transfer.
        client.events.clear()
        client.request(START_FILE_TRANSFER, StartTransferRequest(startDate, endDate))
        // Waits for either end event; the assertions that follow decide which end was expected.
        client.idleUntil {
            client.payloads(RESPONSE_FILE_TRANSFER_COMPLETED).isNotEmpty() ||
                client.payloads(RESPONSE_FILE_TRANSFER_FAILED).isNotEmpty()
        }
    }

    /**
     * Gives file names only, in the order RESPONSE_FILE_TRANSFERRED arrived. A file from a
     * subfolder shows under its own name, so group/sub.jpg appears as sub.jpg.
     */
    private fun transferred() = client.payloads(RESPONSE_FILE_TRANSFERRED).map { File((it as FileTransferredResponse).filePath).name }

    @Test
    fun findsBindsAndUnbindsTheExtension() {
        // The client library found exactly one service, and it is DroneServiceV5.
        assertEquals(DroneServiceV5::class.java.name, client.entry.info.serviceInfo.name)
        assertTrue(client.connected)
        val bindings = shadowOf(host.app)
        client.entry.disconnect(host.app)
        // A second disconnect must not unbind again, as the count of 1 below shows. The request
        // sent after disconnecting must get no event.
        client.entry.disconnect(host.app)
        client.request(GET_PRODUCT_INFO)
        assertEquals(1, bindings.unboundServiceConnections.size)
        // onDisconnected is delivered through the looper, so the test waits for it.
        assertTrue(client.idleUntil { !client.connected })
        assertTrue(client.events.isEmpty())

        // Disconnected before the bind completes
        val early = RecordingClient(host.app)
        early.entry.connect(host.app, early)
        early.entry.disconnect(host.app)
        // Disconnecting before the bind is delivered must still unbind that connection, which
        // raises the count to 2.
        assertEquals(2, bindings.unboundServiceConnections.size)
        host.unbind()
    }

    @Test
    fun connectionIsRefusedByRegistration() {
        startConnection()
        // The refusal carries no payload, so the list holds a single null.
        assertEquals(listOf(null), client.payloads(RESPONSE_FAILED))
        assertTrue(client.payloads(RESPONSE_CONNECTED).isEmpty())
    }

    @Test
    fun productInfoNeedsAnAircraft() {
        client.request(GET_PRODUCT_INFO)
        assertTrue(client.idleUntil { client.events.isNotEmpty() })
        assertEquals(listOf(ProductInfoResponse("TestCopter", "SN-42")), client.payloads(RESPONSE_PRODUCT_INFO))

        // Without aircraft.product, GET_PRODUCT_INFO is answered with RESPONSE_FAILED alone.
        System.clearProperty("aircraft.product")
        client.events.clear()
        client.request(GET_PRODUCT_INFO)
        assertTrue(client.idleUntil { client.events.isNotEmpty() })
        assertEquals(listOf(RESPONSE_FAILED), client.events.map { it.first })
    }

    @Test
    fun transfersTheMediaFilesStrictlyInsideTheDates() {
        // The bounds are exclusive. at-start.jpg (10:00) and at-end.mp4 (12:00) lie on them and
        // are left out, as are before.jpg (09:00) and not-media.txt, which is not a media type.
        // That leaves four files, newest first: sub.jpg 11:20, sub.pano 11:15, inside.dng 11:00
        // and inside.mov 10:30.
        cardFile("at-start.jpg", "10:00:00")
        cardFile("inside.mov", "10:30:00")
        cardFile("not-media.txt", "11:00:00")
        cardFile("inside.dng", "11:00:00")
        cardFile("at-end.mp4", "12:00:00")
        cardFile("before.jpg", "09:00:00")
        cardFile("group/sub.pano", "11:15:00")
        cardFile("group/sub.jpg", "11:20:00")
        // This is set after the files inside are written, because creating them updates the
        // folder's time. The folder itself is not among the transferred files.
        File(card, "group").setLastModified(at("11:30:00").time)
        startConnection()

        transfer(at("10:00:00"), at("12:00:00"))
        // StartTransferResponse carries the number of files selected, here 4.
        assertEquals(listOf(StartTransferResponse(4)), client.payloads(RESPONSE_FILE_TRANSFER_STARTED))
        assertEquals(listOf("sub.jpg", "sub.pano", "inside.dng", "inside.mov"), transferred())
        assertEquals(100.0, (client.payloads(RESPONSE_FILE_PROGRESS).last() as TransferProgressResponse).progressInPercent, 0.0)
        assertEquals(1, client.payloads(RESPONSE_FILE_TRANSFER_COMPLETED).size)
        for (name in listOf("inside.mov", "inside.dng")) {
            // Copies land flat in the transfer folder, under their own names.
            assertArrayEquals(File(card, name).readBytes(), File(FileStore.transferFolder, name).readBytes())
        }
        assertArrayEquals(File(card, "group/sub.pano").readBytes(), File(FileStore.transferFolder, "sub.pano").readBytes())

        // With no start date only the end bound applies, so the files strictly before 11:00 go,
        // newest first: inside.mov 10:30, at-start.jpg 10:00 and before.jpg 09:00.
        transfer(null, at("11:00:00"))
        assertEquals(listOf("inside.mov", "at-start.jpg", "before.jpg"), transferred())
        // inside.mov is copied over the file the first transfer left, and it still matches the
        // card.
        assertArrayEquals(File(card, "inside.mov").readBytes(), File(FileStore.transferFolder, "inside.mov").readBytes())
    }

    @Test
    fun anEmptyOrFailedListFailsTheTransfer() {
        startConnection()
        transfer(null, null)
        // An empty card gives RESPONSE_FILE_TRANSFER_FAILED alone, with no STARTED event.
        assertEquals(listOf(RESPONSE_FILE_TRANSFER_FAILED), client.events.map { it.first })

        // With no aircraft the transfer fails even though the card now holds a file.
        System.clearProperty("aircraft.product")
        cardFile("a.jpg", "10:00:00")
        transfer(null, null)
        assertEquals(listOf(RESPONSE_FILE_TRANSFER_FAILED), client.events.map { it.first })
    }

    @Test
    fun anUnreadableFileOrAFullDiskReportsItsError() {
        // The link points at nothing, so its copy fails. The error names the destination in the
        // transfer folder, not the card path.
        val gone = Files.createSymbolicLink(File(card, "gone.jpg").toPath(), File(card, "missing").toPath())
        startConnection()
        transfer(null, null)
        val error = client.payloads(RESPONSE_FILE_TRANSFER_FAILED).single() as TransferErrorResponse
        assertEquals(File(FileStore.transferFolder, "gone.jpg").absolutePath, error.filePath)

        // Removing the link leaves full.jpg as the only file for the second transfer.
        Files.delete(gone)
        cardFile("full.jpg", "10:00:00")
        // On Linux, every write to /dev/full fails with no space left. A link to it at the
        // destination therefore makes the copy of full.jpg fail, and no file counts as
        // transferred.
        val full = Files.createSymbolicLink(File(FileStore.transferFolder, "full.jpg").toPath(), File("/dev/full").toPath())
        transfer(null, null)
        // With singleOrNull, a missing failure shows up as a null path in the assertion below
        // instead of throwing here.
        val failed = client.payloads(RESPONSE_FILE_TRANSFER_FAILED).singleOrNull() as TransferErrorResponse?
        assertEquals(full.toFile().absolutePath, failed?.filePath)
        assertTrue(transferred().isEmpty())
    }

    @Test
    fun lowStorageWaitsUntilThereIsRoom() {
        cardFile("a.jpg", "10:00:00")
        // The service's free-space limit lies between 1199 and 1201 MB, as these two cases show.
        host.setFreeSpace(1199)
        startConnection()
        client.request(START_FILE_TRANSFER, StartTransferRequest(null, null))
        assertTrue(client.idleUntil { client.payloads(RESPONSE_LOW_STORAGE_SPACE).isNotEmpty() })
        assertTrue(transferred().isEmpty())

        // Raising the space lets the waiting transfer go on without a new request.
        host.setFreeSpace(1201)
        assertTrue(client.idleUntil { client.payloads(RESPONSE_FILE_TRANSFER_COMPLETED).isNotEmpty() })
        assertEquals(listOf("a.jpg"), transferred())
    }

    @Test
    fun stopClearsTheQueuedFiles() {
        val live = File(card, "live.mp4")
        // mkfifo makes a named pipe, and reads from it block until something writes. The copy of
        // live.mp4 is newest and so goes first, and it stalls there while queued.jpg is still
        // queued. The test needs a Unix mkfifo.
        assertEquals(0, ProcessBuilder("mkfifo", live.path).start().waitFor())
        live.setLastModified(at("12:00:00").time)
        cardFile("queued.jpg", "11:00:00")
        startConnection()
        client.request(START_FILE_TRANSFER, StartTransferRequest(null, null))
        // The download of the newest file waits for its bytes, so the other one is still queued.
        assertTrue(client.idleUntil { File(FileStore.transferFolder, "live.mp4").exists() })

        // Stopping drops queued.jpg but not the copy already running.
        client.request(STOP_FILE_TRANSFER)
        assertTrue(client.idleUntil { client.payloads(RESPONSE_SUCCESS).isNotEmpty() })
        // Writing the pipe and closing it ends the stalled read, so the copy finishes with exactly
        // these three bytes.
        live.writeBytes(byteArrayOf(1, 2, 3))
        assertTrue(client.idleUntil { client.payloads(RESPONSE_FILE_TRANSFER_COMPLETED).isNotEmpty() })
        assertEquals(listOf("live.mp4"), transferred())
        assertArrayEquals(byteArrayOf(1, 2, 3), File(FileStore.transferFolder, "live.mp4").readBytes())
    }

    @Test
    fun destroyConnectionReleasesTheSdk() {
        client.request(DESTROY_CONNECTION)
        assertTrue(client.idleUntil { client.events.isNotEmpty() })
        // DESTROY_CONNECTION is answered with RESPONSE_SUCCESS alone.
        assertEquals(listOf(RESPONSE_SUCCESS), client.events.map { it.first })
    }

    @Test
    fun aFailingRequestRepliesItsErrorAndAnUnknownOneIsDropped() {
        val replies = mutableListOf<Pair<Int, ErrorResponse?>>()
        var clientGone = false
        var clientDied = false
        // The test uses its own reply Messenger so that it can make delivery fail. Every send
        // throws DeadObjectException while clientDied is set, and one send throws
        // IllegalStateException when clientGone is set.
        val replyTo = Messenger(object : Handler(Looper.getMainLooper()) {
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
                if (clientDied) throw DeadObjectException()
                if (clientGone) {
                    clientGone = false
                    throw IllegalStateException("client gone")
                }
                // Records the what code together with the ErrorResponse payload, or null when
                // there is none.
                replies += msg.what to msg.data.getParcelable("value", ErrorResponse::class.java)
                return true
            }
        })
        // Sends straight to the service's Messenger and bypasses the client library's reply
        // handling.
        fun request(what: Int) = client.entry.messenger!!.send(Message.obtain(null, what, 1, 0).also { it.replyTo = replyTo })

        // Code 99 maps to no event, so nothing comes back. idleUntil with a condition that is
        // never true just runs the looper for 200 ms.
        request(99)
        client.idleUntil(200) { false }
        assertTrue(replies.isEmpty())

        clientGone = true
        // The reply to this request throws. The service answers that with RESPONSE_FAILED,
        // carrying the exception's toString(), and that send goes through because clientGone was
        // reset.
        request(DESTROY_CONNECTION.value)
        assertTrue(client.idleUntil { replies.isNotEmpty() })
        assertEquals(listOf(RESPONSE_FAILED.value to ErrorResponse("java.lang.IllegalStateException: client gone")), replies)

        // The reply to a client that died is dropped, and the service goes on.
        clientDied = true
        // This reply is lost. The service must go on serving, so the next request brings the reply
        // count from 1 to 2.
        request(GET_PRODUCT_INFO.value)
        client.idleUntil(200) { false }
        clientDied = false
        request(GET_PRODUCT_INFO.value)
        assertTrue(client.idleUntil { replies.size == 2 })
    }
}
