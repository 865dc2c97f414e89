/*
 * Serves drone-service messages through the DJI Mobile SDK v5: connecting, reading product info,
 * listing and downloading camera media, stopping transfers and destroying the SDK.
 * onActionReceived routes each action to a handler and, for actions that expect no instant
 * callback, stores the sender's replyTo in replyMessenger, which the later SDK, timer and
 * media-list callbacks reply to. A connection runs in steps: init, then registerApp once init
 * completes, then a connection check two seconds after registration succeeds. A file transfer
 * builds its downloader from replyMessenger, so that messenger must have been stored before the
 * media list arrives.
 */
package io.pelsavex.dji.v5

import android.content.Context
import android.os.Message
import android.os.Messenger
import android.os.Parcelable

import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.camera.MediaFileType
import dji.sdk.keyvalue.value.file.FileListRequestTimeOrderType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.KeyManager
import dji.v5.manager.SDKManager
import dji.v5.manager.datacenter.media.MediaManager
import dji.v5.manager.datacenter.media.PullMediaFileListParam
import dji.v5.manager.interfaces.SDKManagerCallback

import io.pelsavex.drone.extensions.DroneServiceHandler
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.ErrorResponse
import io.pelsavex.drone.extensions.models.ProductInfoResponse
import io.pelsavex.drone.extensions.models.StartTransferRequest
import io.pelsavex.drone.extensions.models.StartTransferResponse

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.runBlocking

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Each handler replies either at once to msg.replyTo or later, from a callback, to replyMessenger.
 */
class DroneServiceHandlerV5 (private val context: Context) : DroneServiceHandler() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(DroneServiceHandlerV5::class.java)
    }

    /**
     * Set only by a message that expects no instant callback. SDK and timer callbacks fire after the
     * triggering message is handled, so they reply here and not to msg.replyTo.
     */
    private var replyMessenger: Messenger? = null
    /**
     * Holds the downloader of the latest successful media list pull; each pull replaces it and a
     * stop request empties its queue.
     */
    private var downloader: MediaDownloaderV5? = null

    /**
     * Replies success as soon as destroy returns, without waiting for any SDK callback.
     */
    private fun handleDestroyConnection(msg: Message) {
        SDKManager.getInstance().destroy()
        msg.replyTo.send(Message.obtain(null, DroneServiceEvent.RESPONSE_SUCCESS.value))
    }

    private fun handleGetProductInfo(msg: Message) {
        // The default false makes a missing connection value count as disconnected, so the client
        // gets RESPONSE_FAILED instead of empty info.
        val isConnected = KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyConnection), false)
        if (!isConnected) {
            reply(msg.replyTo, DroneServiceEvent.RESPONSE_FAILED)
            return
        }
        // Product type and serial number are both sent as their toString form.
        val info = ProductInfoResponse(
                KeyManager.getInstance().getValue(KeyTools.createKey(ProductKey.KeyProductType)).toString(),
                KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeySerialNumber)).toString()
        )
        reply(msg.replyTo, DroneServiceEvent.RESPONSE_PRODUCT_INFO, info)
    }

    /**
     * When the SDK is already registered and the flight controller reports a connection, the
     * handler replies at once and skips init, so no new callbacks are registered.
     */
    private fun handleStartConnection(msg: Message) {
        // check if already connected: if so, reply with 'RESPONSE_CONNECTED' event
        if (SDKManager.getInstance().isRegistered && KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyConnection), false)) {
            msg.replyTo?.send(obtainMessage(DroneServiceEvent.RESPONSE_CONNECTED.value))
            return
        }
        // register callbacks & init sdk
        SDKManager.getInstance().init(context, object : SDKManagerCallback {
            // Registration may finish before the aircraft link is up, so the connection is checked
            // once, two seconds later, on a timer thread.
            override fun onRegisterSuccess() {
                logger.debug("onRegisterSuccess")
                // A new single-use Timer is made on each success; cancelling it inside run stops
                // its thread after the one check, and a failed check sends nothing, leaving
                // onProductConnect to report a later link.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        val isConnected = KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyConnection), false)
                        if (isConnected) {
                            reply(replyMessenger, DroneServiceEvent.RESPONSE_CONNECTED)
                        }
                        timer.cancel()
                    }
                }, 2000L)
            }

            // Registration failure is reported to the stored messenger, since the original message
            // has already been handled.
            override fun onRegisterFailure(error: IDJIError?) {
                reply(replyMessenger, DroneServiceEvent.RESPONSE_FAILED)
                logger.error("onRegisterFailure: $error")
            }

            // Only reports connected once registration has finished, so a product link seen during
            // init sends nothing here and the post-registration timer covers it.
            override fun onProductConnect(productId: Int) {
                logger.debug("onProductConnect product: $productId")
                if (SDKManager.getInstance().isRegistered && KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyConnection), false)) {
                    reply(replyMessenger, DroneServiceEvent.RESPONSE_CONNECTED)
                }
            }

            override fun onProductChanged(productId: Int) {
                logger.debug("onProductChanged product: $productId")
            }

            // Each disconnect is forwarded, so a client may receive several disconnect events over
            // one session.
            override fun onProductDisconnect(productId: Int) {
                logger.debug("onProductDisconnect product: $productId")
                reply(replyMessenger, DroneServiceEvent.RESPONSE_DISCONNECTED)
            }

            // Registration starts only on INITIALIZE_COMPLETE; every other init event is ignored,
            // and this call is what leads to onRegisterSuccess or onRegisterFailure.
            override fun onInitProcess(event: DJISDKInitEvent?, totalProcess: Int) {
                if (event == DJISDKInitEvent.INITIALIZE_COMPLETE) {
                    SDKManager.getInstance().registerApp()
                }
            }

            override fun onDatabaseDownloadProgress(current: Long, total: Long) {
                logger.debug("Database Download Progress current: $current, total: $total")
            }
        })
    }

    /**
     * Pulls the camera's file list newest first, then filters it and queues the matching files on
     * a new downloader.
     */
    private fun handleStartFileTransfer(msg: Message, data: Parcelable?) {
        val manager = MediaManager.getInstance()
        if (manager == null) {
            logger.debug("Media manager not available")
            // A missing media manager is reported to msg.replyTo at once, before any callback is
            // set up.
            msg.replyTo?.send(obtainMessage(DroneServiceEvent.RESPONSE_FAILED.value))
            return
        }

        // verify inputs
        if (data !is StartTransferRequest) {
            // Data of the wrong type returns without any reply to the client.
            logger.debug("Request data is not from type 'StartTransferRequest'")
            return
        }
        logger.debug("Initialize file transfer: {}", data)

        // read media files
        val replyTo = msg.replyTo
        // The captured replyTo receives only the STARTED reply; failure and completion go to
        // replyMessenger.
        manager.pullMediaFileListFromCamera(
                PullMediaFileListParam.Builder()
                        .orderType(FileListRequestTimeOrderType.NEW_FIRST)
                        .build(),
                object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        logger.debug("Pull media file list from camera success")

                        // A null list and an empty list are both treated as nothing to transfer.
                        val mediaFiles = manager.mediaFileListData.data?.flattenAll()
                        if (mediaFiles == null || mediaFiles.isEmpty()) {
                            logger.debug("File list is empty")
                            reply(replyMessenger, DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED)
                            return
                        }

                        // The downloader is built from the stored messenger and is replaced on
                        // each successful pull; its completion lambda sends COMPLETED to that same
                        // messenger.
                        downloader = MediaDownloaderV5(this@DroneServiceHandlerV5, replyMessenger!!) {
                            reply(replyMessenger, DroneServiceEvent.RESPONSE_FILE_TRANSFER_COMPLETED)
                        }

                        logger.debug("Start file list dump:")
                        logger.debug("File count: ${mediaFiles.size}")
                        for (file in mediaFiles) {
                            logger.debug("name: {}; type: {}; created: {}; sub file count: {}",
                                    file.fileName,
                                    file.fileType,
                                    file.date.toDate(),
                                    file.subMediaFile.size
                            )
                        }
                        logger.debug("End file list dump.")

                        // filter file types & assemble files to transfer
                        val filteredFiles = mediaFiles
                                .filter { file -> file.fileType == MediaFileType.JPEG || file.fileType == MediaFileType.MP4 || file.fileType == MediaFileType.MOV || file.fileType == MediaFileType.DNG || file.fileType == MediaFileType.PANORAMA }
                                .filter { file ->
                                    val created = file.date.toDate()
                                    (data.startDate == null || created.after(data.startDate)) && (data.endDate == null || created.before(data.endDate))
                                }

                        // add files to queue
                        for (file in filteredFiles) {
                            // Files reach this point only if they have one of the five listed
                            // types and a creation time strictly between the bounds: with
                            // startDate 10:00, a file created at exactly 10:00 is left out, and a
                            // null bound leaves that side open.
                            downloader?.enqueue(file)
                            logger.debug(String.format("Added file to queue: {name: %s, timeCreated: %s}", file.fileName, file.date.toDate()))
                        }

                        // reply, then run the download queue until it is drained
                        reply(replyTo, DroneServiceEvent.RESPONSE_FILE_TRANSFER_STARTED, StartTransferResponse(downloader?.queueSize() ?: 0))
                        // The STARTED reply with the queue size (0 when no downloader exists) goes
                        // out first; runBlocking then holds this callback's thread until
                        // drainQueue returns.
                        runBlocking {
                            downloader?.drainQueue()
                        }
                    }

                    // A failed list pull sends FILE_TRANSFER_FAILED to the stored messenger; no
                    // downloader is made.
                    override fun onFailure(error: IDJIError) {
                        logger.error("Pull media file list from camera failed: {}", error)
                        reply(replyMessenger, DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED)
                    }
                }
        )
    }

    /**
     * Clears the current queue and replies success at once; the downloader reference itself is
     * kept.
     */
    private fun handleStopFileTransfer(msg: Message) {
        downloader?.clear()
        msg.replyTo?.send(obtainMessage(DroneServiceEvent.RESPONSE_SUCCESS.value))
    }

    /**
     * Dispatches one incoming action to its handler; an action not listed only logs and sends no
     * reply.
     */
    override suspend fun onActionReceived(action: DroneServiceEvent, msg: Message, instantCallback: Boolean, data: Parcelable?)
    {
        // With an instant callback the previously stored messenger stays in place, so callbacks
        // from earlier requests keep their target.
        if (!instantCallback) {
            replyMessenger = msg.replyTo
        }

        try {
            when (action) {
                DroneServiceEvent.START_CONNECTION -> {
                    handleStartConnection(msg)
                }
                DroneServiceEvent.START_FILE_TRANSFER -> {
                    handleStartFileTransfer(msg, data)
                }
                DroneServiceEvent.STOP_FILE_TRANSFER -> {
                    handleStopFileTransfer(msg)
                }
                DroneServiceEvent.DESTROY_CONNECTION -> {
                    handleDestroyConnection(msg)
                }
                DroneServiceEvent.GET_PRODUCT_INFO -> {
                    handleGetProductInfo(msg)
                }
                else -> {
                    logger.debug("Not implemented event triggered")
                }
            }
        } catch (ex: Exception) {
            // Only exceptions thrown while a handler runs are caught here; exceptions from SDK or
            // timer callbacks that run later do not pass through this block.
            reply(msg.replyTo, DroneServiceEvent.RESPONSE_FAILED, ErrorResponse(ex.toString()))
        }
    }
}
