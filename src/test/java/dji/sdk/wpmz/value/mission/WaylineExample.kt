/*
 * Builds each of the four wayline action values from a comma-separated system property, or from
 * its default when the property is unset. For each value it prints the value, its bytes, the value
 * read back from those bytes into a blank instance, and the value parsed back by fromJson, each
 * with whether it equals the original. It asserts nothing, so it only reports what a round trip
 * gives.
 */
package dji.sdk.wpmz.value.mission

import dji.sdk.wpmz.value.ByteStream
import org.junit.Test

/**
 * Builds the four wayline action values from the command line (point=x,y size=width,height
 * device=camera_type,payloadPositionIndex,gimbal_port gimbal=pitch,roll,yaw) and round-trips each
 * through bytes and JSON.
 */
class WaylineExample {

    /**
     * Splits a property on commas and trims each part, so with point unset, "3,4" gives ["3",
     * "4"]. A property with fewer parts than the constructor needs makes the later index access
     * throw.
     */
    private fun numbers(property: String, default: String) = System.getProperty(property, default).split(",").map { it.trim() }

    @Test
    fun run() {
        val point = numbers("point", "3,4").map(String::toInt)
        val size = numbers("size", "640,480").map(String::toInt)
        val device = numbers("device", "1,2,3").map(String::toInt)
        val gimbal = numbers("gimbal", "-30.5,0,90").map(String::toDouble)
        val values = listOf(
            Triple(WaylineActionOrientedShootPoint(point[0], point[1]), WaylineActionOrientedShootPoint(), WaylineActionOrientedShootPoint::fromJson),
            Triple(WaylineActionOrientedShootSize(size[0], size[1]), WaylineActionOrientedShootSize(), WaylineActionOrientedShootSize::fromJson),
            Triple(WaylineActionOrientedPhotoDeviceInformation(device[0], device[1], device[2]), WaylineActionOrientedPhotoDeviceInformation(), WaylineActionOrientedPhotoDeviceInformation::fromJson),
            Triple(WaylineActionOrientedPhotoGimbalStateInformation(gimbal[0], gimbal[1], gimbal[2]), WaylineActionOrientedPhotoGimbalStateInformation(), WaylineActionOrientedPhotoGimbalStateInformation::fromJson)
        )
        for ((value, empty, fromJson) in values) {
            val bytes = (value as ByteStream).toBytes()
            (empty as ByteStream).fromBytes(bytes, 0)
            // fromJson is fed the value's toString(), so this round trip holds only while
            // toString() gives the JSON form.
            val json = fromJson(value.toString())
            println("${value.javaClass.simpleName} $value")
            // %02x prints each signed byte as two unsigned hex digits, so -1 prints as ff.
            println("  bytes ${bytes.joinToString(" ") { "%02x".format(it) }} -> $empty (equal: ${empty == value})")
            println("  json -> $json (equal: ${json == value})")
        }
    }
}
