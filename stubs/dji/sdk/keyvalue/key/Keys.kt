// Stand-in for the DJI Mobile SDK v5's keys (the aircraft's SDK, a device): the keys the
// extension reads, which KeyManager answers from the simulated aircraft.
package dji.sdk.keyvalue.key

class DJIKeyInfo<T>(val name: String)

class DJIKey<T>(val info: DJIKeyInfo<T>)

object KeyTools {
    @JvmStatic
    fun <T> createKey(info: DJIKeyInfo<T>) = DJIKey(info)
}

object FlightControllerKey {
    @JvmField
    val KeyConnection = DJIKeyInfo<Boolean>("Connection")

    @JvmField
    val KeySerialNumber = DJIKeyInfo<String>("SerialNumber")
}

object ProductKey {
    @JvmField
    val KeyProductType = DJIKeyInfo<String>("ProductType")
}
