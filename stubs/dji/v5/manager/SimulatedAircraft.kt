// Stand-in for the aircraft behind the DJI Mobile SDK v5 stand-in (a device): it is only what its
// user gives as system properties: aircraft.product (the product name; without it no aircraft is
// connected), aircraft.serialNumber, and aircraft.card, a folder that is the camera's card.
package dji.v5.manager

import dji.v5.common.error.IDJIError
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SimulatedAircraft {
    val product: String? get() = System.getProperty("aircraft.product")
    val serialNumber: String? get() = System.getProperty("aircraft.serialNumber")
    val card: File? get() = System.getProperty("aircraft.card")?.let(::File)

    /**
     * The SDK's own thread, on which every callback comes.
     */
    val worker: ExecutorService = Executors.newSingleThreadExecutor { task ->
        Thread(task, "dji-sdk-worker").apply { isDaemon = true }
    }
}

internal class SimulatedError(private val description: String) : IDJIError {
    override fun toString() = description
}
