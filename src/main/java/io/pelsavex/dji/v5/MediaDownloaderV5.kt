/*
 * Downloads queued camera media files one at a time into the transfer folder and reports progress,
 * completion and failure to a client Messenger through the handler. processNext checks free space,
 * removes the head file and starts its pull with a DownloadHandler. That listener's onFinish calls
 * processNext again, so files chain until the queue is empty and callback runs. A refused space
 * check or a download failure ends the chain, and the remaining files stay queued.
 */
package io.pelsavex.dji.v5

import android.os.Messenger
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileDownloadListener
import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.FileTransferredResponse
import io.pelsavex.drone.extensions.models.TransferErrorResponse
import io.pelsavex.drone.extensions.models.TransferProgressResponse
import io.pelsavex.drone.extensions.utils.StorageStatUtils
import io.pelsavex.drone.extensions.utils.retryIO
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Queue
import kotlin.math.floor
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

class MediaDownloaderV5(
    val handler: DroneServiceHandlerV5,
    val replyTo: Messenger,
    val callback: () -> Unit
) {

    /**
     * Writes one file's streamed bytes to disk and turns SDK listener events into replies for that
     * path.
     */
    inner class DownloadHandler(private val path: String) : MediaFileDownloadListener {

        /**
         * The download starts at offset 0, so an existing file at this path is replaced.
         */
        private val fileStream = FileOutputStream(path)
        private val bufferedStream = BufferedOutputStream(fileStream)

        /**
         * Set by a failed write; the file is then reported as failed instead of transferred.
         */
        private var writeError: IOException? = null

        override fun onRealtimeDataUpdate(data: ByteArray?, position: Long) {
            try {
                bufferedStream.write(data)
                bufferedStream.flush()
            } catch (e: IOException) {
                logger.error("write error", e)
                // The error is kept rather than rethrown, so later chunks are still accepted and
                // onFinish decides the outcome.
                writeError = e
            }
        }

        override fun onStart() {
            logger.debug("Start transfer $path")
        }

        override fun onFinish() {
            try {
                fileStream.close()
                bufferedStream.close()
            } catch (e: IOException) {
                logger.error("close error", e)
            }
            val error = writeError
            if (error != null) {
                handler.reply(
                    replyTo,
                    DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED,
                    TransferErrorResponse(path, error.toString())
                )
            } else {
                handler.reply(
                    replyTo,
                    DroneServiceEvent.RESPONSE_FILE_TRANSFERRED,
                    FileTransferredResponse(path)
                )
            }
            // This starts the next queued file from inside the callback. runBlocking bridges into
            // the suspend function, so the listener waits until the next pull has started or the
            // queue is found empty.
            runBlocking { processNext() }
            logger.debug("File transferred $path")
        }

        /**
         * processNext is not called here, so the chain stops without running callback.
         */
        override fun onFailure(error: IDJIError?) {
            logger.error("download error $error")
            try {
                bufferedStream.close()
            } catch (e: IOException) {
                logger.error("close error", e)
            }
            // No reply is sent when the SDK passes a null error.
            error?.let {
                handler.reply(
                    replyTo,
                    DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED,
                    TransferErrorResponse(path, it.toString())
                )
            }
            logger.error("File transfer failed: $error")
        }

        /**
         * The percentage is rounded down: 333 of 1000 bytes gives 33.0.
         */
        override fun onProgress(total: Long, current: Long) {
            handler.reply(
                replyTo,
                DroneServiceEvent.RESPONSE_FILE_PROGRESS,
                TransferProgressResponse(path, floor(current * 100.0 / total))
            )
        }
    }

    private val queue: Queue<MediaFile> = LinkedList()

    fun queueSize() = queue.size

    fun enqueue(mediaFile: MediaFile) {
        queue.add(mediaFile)
    }

    /**
     * This only starts the chain; each later file is started from DownloadHandler.onFinish.
     */
    suspend fun drainQueue() {
        processNext()
    }

    fun clear() = queue.clear()

    private suspend fun processNext() {
        val file = queue.peek()
        // An empty queue ends the chain and runs callback, including when drainQueue is called
        // with nothing queued.
        if (file == null) {
            callback()
            return
        }

        // Refuse to download while free storage is below 1200 MB or smaller than the file
        try {
            // If an IOException still escapes retryIO, it is caught below and the drain stops.
            retryIO(50, 1000L, 5000L) {
                val freeSpace = StorageStatUtils.freeSpaceMB(FileStore.transferFolder.absolutePath)
                // For example, 1500 MB free with a 2000 MB file fails the second test, even though
                // 1500 is above 1200.
                if (freeSpace < 1200L || freeSpace <= with(StorageStatUtils) { file.fileSize.toMB() }) {
                    logger.warn(
                        "low space: {} MB",
                        freeSpace
                    )
                    handler.reply(
                        replyTo,
                        DroneServiceEvent.RESPONSE_LOW_STORAGE_SPACE
                    )
                    throw IOException("Low memory")
                }
            }
        } catch (e: IOException) {
            logger.error("transfer stopped: {}", e.toString())
            handler.reply(replyTo, DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED)
            return
        }

        // Removal happens only after the space check passes. If it gives up, the file stays at
        // the head of the queue for the next drain.
        queue.remove()


        // The camera's file name is used as it is, so files with the same name overwrite each
        // other in the transfer folder.
        val targetPath = File(
            FileStore.transferFolder,
            file.fileName
        ).absolutePath
        file.pullOriginalMediaFileFromCamera(0L, DownloadHandler(targetPath))
    }

    companion object {
        private val logger = LoggerFactory.getLogger(MediaDownloaderV5::class.java)
    }

}
