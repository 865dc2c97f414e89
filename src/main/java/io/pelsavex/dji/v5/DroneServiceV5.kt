/*
 * Provides the drone service, using a DroneServiceHandlerV5 built from the service's context.
 */
package io.pelsavex.dji.v5

import android.content.Intent
import dji.v5.manager.SDKManager
import io.pelsavex.drone.extensions.GenericDroneService

class DroneServiceV5 : GenericDroneService<DroneServiceHandlerV5>(
    { context -> DroneServiceHandlerV5(context) }
) {

    override fun onUnbind(intent: Intent?): Boolean {
        // The SDK is torn down before the base class handles the unbind.
        SDKManager.getInstance().destroy()
        return super.onUnbind(intent)
    }
}
