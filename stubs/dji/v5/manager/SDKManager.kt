// Stand-in for the DJI Mobile SDK v5's SDKManager (the aircraft's SDK, a device). App registration
// is DJI's licence server, which is not here: registerApp always refuses and isRegistered stays
// false.
package dji.v5.manager

import android.content.Context
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.interfaces.SDKManagerCallback

class SDKManager private constructor() {
    private var callback: SDKManagerCallback? = null

    val isRegistered = false

    /**
     * Reports INITIALIZE_COMPLETE, then the simulated aircraft's connection when there is one.
     */
    fun init(context: Context, callback: SDKManagerCallback) {
        this.callback = callback
        SimulatedAircraft.worker.execute {
            callback.onInitProcess(DJISDKInitEvent.INITIALIZE_COMPLETE, 100)
            // Connection is checked only once, here. This stub never sends onProductChanged or
            // onProductDisconnect, unlike the real SDK, which reports the aircraft coming and
            // going.
            if (SimulatedAircraft.product != null) {
                callback.onProductConnect(PRODUCT_ID)
            }
        }
    }

    fun registerApp() {
        val callback = callback ?: return
        SimulatedAircraft.worker.execute {
            callback.onRegisterFailure(SimulatedError("app registration refused: no licence server"))
        }
    }

    fun destroy() {
        callback = null
    }

    companion object {
        private const val PRODUCT_ID = 1
        private val instance = SDKManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
