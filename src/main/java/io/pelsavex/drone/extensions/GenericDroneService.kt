/*
 * Android service base that answers every bind with the binder of one Messenger, wrapping a
 * handler built by handlerFactory.
 */
package io.pelsavex.drone.extensions

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Messenger

abstract class GenericDroneService<T: DroneServiceHandler>(
    val handlerFactory: (Context) -> T
): Service() {
    private var messenger: Messenger? = null

    override fun onBind(intent: Intent?): IBinder {
        if (messenger == null) {
            // The lock is the class object, shared by every subclass; the second null check stops
            // concurrent first binds from building two handlers.
            synchronized(GenericDroneService::class.java) {
                if (messenger == null) {
                    val handler = handlerFactory(this.applicationContext)
                    messenger = Messenger(handler)
                }
            }
        }

        return messenger!!.binder
    }
}
