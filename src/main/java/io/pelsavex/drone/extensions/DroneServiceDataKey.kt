/*
 * Names the string keys used to store values in message data bundles.
 */
package io.pelsavex.drone.extensions

enum class DroneServiceDataKey(val value: String) {
    FILE_PATH("filePath"),
    ERROR_DESCRIPTION("errorDescription"),
    VALUE("value")
}
