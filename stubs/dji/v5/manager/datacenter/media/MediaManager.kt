// Stand-in for the DJI Mobile SDK v5's media manager (the aircraft's SDK, a device): lists the
// simulated aircraft's card, newest first, on the SDK's worker thread.
package dji.v5.manager.datacenter.media

import dji.sdk.keyvalue.value.file.FileListRequestTimeOrderType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.SimulatedAircraft
import dji.v5.manager.SimulatedError

class MediaManager private constructor() {
    val mediaFileListData = MediaFileListData()

    /**
     * Fails when no aircraft is connected or its card can't be read.
     */
    fun pullMediaFileListFromCamera(param: PullMediaFileListParam, callback: CommonCallbacks.CompletionCallback) {
        SimulatedAircraft.worker.execute {
            val files = SimulatedAircraft.product?.let { SimulatedAircraft.card?.listFiles() }
            if (files == null) {
                callback.onFailure(SimulatedError("no camera card to list"))
            } else {
                mediaFileListData.data = newestFirst(files)
                callback.onSuccess()
            }
        }
    }

    companion object {
        private val instance = MediaManager()

        @JvmStatic
        fun getInstance(): MediaManager? = instance
    }
}

class MediaFileListData {
    var data: List<MediaFile>? = null
        internal set
}

/**
 * The list always comes newest first, the only order there is.
 */
class PullMediaFileListParam private constructor(val orderType: FileListRequestTimeOrderType?) {
    class Builder {
        private var orderType: FileListRequestTimeOrderType? = null

        fun orderType(orderType: FileListRequestTimeOrderType) = apply { this.orderType = orderType }

        fun build() = PullMediaFileListParam(orderType)
    }
}

interface MediaFileDownloadListener {
    fun onStart()

    fun onProgress(total: Long, current: Long)

    fun onRealtimeDataUpdate(data: ByteArray?, position: Long)

    fun onFinish()

    fun onFailure(error: IDJIError?)
}
