/*
 * Checks, one at a time, the shared rules the service and client rely on. Event codes must map
 * back to events and their payload models, and hand-written Parcelables must survive a Parcel.
 * retryIO must retry only on IOException, storage stats must be whole megabytes, FileStore must
 * make its folders, and the application must install CrashHandler. It runs under Robolectric so
 * that Message, Parcel and StatFs behave as they do on Android.
 */
package io.pelsavex.drone.extensions

import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import io.pelsavex.dji.v5.ExtensionApplication
import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.ErrorResponse
import io.pelsavex.drone.extensions.models.FileTransferredResponse
import io.pelsavex.drone.extensions.models.ProductInfoResponse
import io.pelsavex.drone.extensions.models.StartTransferRequest
import io.pelsavex.drone.extensions.models.StartTransferResponse
import io.pelsavex.drone.extensions.models.TransferErrorResponse
import io.pelsavex.drone.extensions.models.TransferProgressResponse
import io.pelsavex.drone.extensions.models.resolveFromMessage
import io.pelsavex.drone.extensions.utils.CrashHandler
import io.pelsavex.drone.extensions.utils.StorageStatUtils
import io.pelsavex.drone.extensions.utils.StorageStatUtils.toMB
import io.pelsavex.drone.extensions.utils.retryIO
import java.io.File
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class ExtensionRulesTest {

    @Test
    fun eachEventResolvesToItsModel() {
        // An unknown code gives null rather than throwing.
        assertNull(DroneServiceEvent.fromInt(99))
        val payloads = mapOf(
            DroneServiceEvent.RESPONSE_FAILED to ErrorResponse("broken"),
            DroneServiceEvent.RESPONSE_FILE_TRANSFERRED to FileTransferredResponse("/a.jpg"),
            DroneServiceEvent.RESPONSE_PRODUCT_INFO to ProductInfoResponse("TestCopter", "SN-42"),
            DroneServiceEvent.START_FILE_TRANSFER to StartTransferRequest(Date(1000), null),
            DroneServiceEvent.RESPONSE_FILE_TRANSFER_STARTED to StartTransferResponse(3),
            DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED to TransferErrorResponse("/a.jpg", "gone"),
            DroneServiceEvent.RESPONSE_FILE_PROGRESS to TransferProgressResponse("/a.jpg", 42.0)
        )
        for ((event, payload) in payloads) {
            assertEquals(event, DroneServiceEvent.fromInt(event.value))
            val message = Message.obtain(null, event.value)
            // The payload goes under the VALUE key, where resolveFromMessage reads it, and it must
            // come back equal.
            message.data.putParcelable(DroneServiceDataKey.VALUE.value, payload)
            assertEquals(payload, resolveFromMessage<Parcelable>(event, message))
        }
        // RESPONSE_SUCCESS on a message without data resolves to null.
        assertNull(resolveFromMessage<Parcelable>(DroneServiceEvent.RESPONSE_SUCCESS, Message.obtain()))
    }

    @Test
    fun handWrittenParcelablesSurviveAParcel() {
        val values = listOf(
            StartTransferResponse(3) to StartTransferResponse.CREATOR,
            TransferErrorResponse("/a.jpg", "gone") to TransferErrorResponse.CREATOR,
            TransferProgressResponse("/a.jpg", 42.5) to TransferProgressResponse.CREATOR
        )
        for ((value, creator) in values) {
            val parcel = Parcel.obtain()
            value.writeToParcel(parcel, 0)
            // Rewinds the parcel so that createFromParcel reads from the start instead of from
            // after the written data.
            parcel.setDataPosition(0)
            assertEquals(value, creator.createFromParcel(parcel))
            parcel.recycle()
        }
    }

    @Test
    fun retryIORetriesOnlyOnIOException() = runBlocking {
        var attempts = 0
        // The block throws on attempts 1 and 2 and returns on attempt 3, so retryIO gives "done"
        // after three calls out of the five allowed. An initialDelay of 1 keeps the waits short.
        val result = retryIO(times = 5, initialDelay = 1) {
            if (++attempts < 3) throw IOException("busy")
            "done"
        }
        assertEquals("done" to 3, result to attempts)

        attempts = 0
        // Any other exception goes straight out after a single attempt.
        val other = runCatching { retryIO(times = 5, initialDelay = 1) { attempts++; throw IllegalStateException("bug") } }
        assertTrue(other.exceptionOrNull() is IllegalStateException)
        assertEquals(1, attempts)

        attempts = 0
        // Once all three attempts fail, the last IOException is rethrown, so its message names
        // attempt 3.
        val last = runCatching { retryIO(times = 3, initialDelay = 1) { throw IOException("attempt ${++attempts}") } }
        assertEquals("attempt 3", last.exceptionOrNull()?.message)
    }

    @Test
    fun storageStatsAreInWholeMegabytes() {
        val path = File("/storage/test")
        // At 4096 bytes a block, 256 blocks make 1 MB. That gives 1000 MB in total and 300 free,
        // so used is 1000 − 300 = 700.
        ShadowStatFs.registerStats(path, 1000 * 256, 300 * 256, 300 * 256)
        assertEquals(300L, StorageStatUtils.freeSpaceMB(path.path))
        assertEquals(1000L, StorageStatUtils.totalSpaceMB(path.path))
        assertEquals(700L, StorageStatUtils.usedSpaceMB(path.path))
        // toMB rounds down: 1.5 MB, which is 1 572 864 bytes, gives 1.
        assertEquals(1L, (3L * 1024 * 1024 / 2).toMB())
    }

    @Test
    fun fileStoreMakesItsFoldersOnExternalStorage() {
        val folder = FileStore.transferFolder
        assertEquals(File(FileStore.pelsaVexFolder, "transfer"), folder)
        assertEquals("PelsaVex", FileStore.pelsaVexFolder.name)
        // After the whole tree is deleted, reading transferFolder again gives an existing
        // directory, so reading it makes the folders again.
        FileStore.pelsaVexFolder.deleteRecursively()
        assertTrue(FileStore.transferFolder.isDirectory)
    }

    @Test
    fun theApplicationInstallsTheCrashHandler() {
        // Robolectric creates the manifest's application class, and that creation installs
        // CrashHandler as the default handler for uncaught exceptions.
        assertTrue(RuntimeEnvironment.getApplication() is ExtensionApplication)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
    }
}
