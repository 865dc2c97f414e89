// Stand-in for the DJI Mobile SDK v5's KeyManager (the aircraft's SDK, a device): reads the keys of
// the simulated aircraft; with no aircraft every key is without value.
package dji.v5.manager

import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.ProductKey

class KeyManager private constructor() {

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: DJIKey<T>): T? {
        val product = SimulatedAircraft.product ?: return null
        return when (key.info) {
            FlightControllerKey.KeyConnection -> true
            ProductKey.KeyProductType -> product
            FlightControllerKey.KeySerialNumber -> SimulatedAircraft.serialNumber
            else -> null
        } as T?
    }

    fun <T> getValue(key: DJIKey<T>, defaultValue: T): T = getValue(key) ?: defaultValue

    companion object {
        private val instance = KeyManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
