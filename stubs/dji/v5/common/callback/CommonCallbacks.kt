// Stand-in for the DJI Mobile SDK v5's callbacks (the aircraft's SDK, a device).
package dji.v5.common.callback

import dji.v5.common.error.IDJIError

interface CommonCallbacks {
    interface CompletionCallback {
        fun onSuccess()

        fun onFailure(error: IDJIError)
    }
}
