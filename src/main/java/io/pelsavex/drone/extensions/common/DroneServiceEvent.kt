/*
 * Defines the integer codes exchanged with the drone service, each as a singleton object. Response
 * events use 0 to 10 and command events use 20 to 25, and fromInt turns a received integer back
 * into its singleton.
 */
package io.pelsavex.drone.extensions.common

sealed class DroneServiceEvent(val value: Int) {
    object RESPONSE_SUCCESS : DroneServiceEvent(0)
    object RESPONSE_FAILED : DroneServiceEvent(1)
    object RESPONSE_CONNECTED : DroneServiceEvent(2)
    object RESPONSE_DISCONNECTED : DroneServiceEvent(3)
    object RESPONSE_FILE_TRANSFER_STARTED : DroneServiceEvent(4)
    object RESPONSE_FILE_TRANSFERRED : DroneServiceEvent(5)
    object RESPONSE_FILE_PROGRESS : DroneServiceEvent(6)
    object RESPONSE_FILE_TRANSFER_COMPLETED : DroneServiceEvent(7)
    object RESPONSE_FILE_TRANSFER_FAILED : DroneServiceEvent(8)
    object RESPONSE_LOW_STORAGE_SPACE : DroneServiceEvent(9)
    object RESPONSE_PRODUCT_INFO : DroneServiceEvent(10)

    object START_CONNECTION : DroneServiceEvent(20)
    object START_FILE_TRANSFER : DroneServiceEvent(21)
    object STOP_FILE_TRANSFER : DroneServiceEvent(22)
    object DESTROY_CONNECTION : DroneServiceEvent(23)
    object GET_PRODUCT_INFO : DroneServiceEvent(24)
    object GET_EXTENSION_VERSION : DroneServiceEvent(25)

    companion object {
        /**
         * Searches the object instances of every sealed subclass for a matching value, so an
         * unmatched integer such as 15 yields null.
         */
        fun fromInt(value: Int) = DroneServiceEvent::class.sealedSubclasses
            .mapNotNull { it.objectInstance }.firstOrNull { it.value == value }
    }
}
