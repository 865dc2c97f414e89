/*
 * Checks that the four wayline action values survive two round trips. The byte round trip goes
 * through ByteStream into a blank instance, and fromBytes must consume every written byte. The
 * JSON round trip goes through each class's fromJson, applied to the value's toString(). It also
 * checks that every fromJson gives null on malformed or empty JSON rather than throwing.
 */
package dji.sdk.wpmz.value.mission

import dji.sdk.wpmz.value.ByteStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WaylineValuesTest {
    /**
     * Each value is paired with a factory rather than an instance, so each check reads into a
     * fresh blank object.
     */
    private val values = listOf(
        WaylineActionOrientedShootPoint(3, -4) to { WaylineActionOrientedShootPoint() },
        WaylineActionOrientedShootSize(640, 480) to { WaylineActionOrientedShootSize() },
        WaylineActionOrientedPhotoDeviceInformation(1, 2, 3) to { WaylineActionOrientedPhotoDeviceInformation() },
        WaylineActionOrientedPhotoGimbalStateInformation(-30.5, 0.25, 90.0) to { WaylineActionOrientedPhotoGimbalStateInformation() }
    )

    /**
     * Keep this list in the same order as values, because the test pairs the two lists by index.
     */
    private val fromJson = listOf<(String) -> Any?>(
        WaylineActionOrientedShootPoint::fromJson,
        WaylineActionOrientedShootSize::fromJson,
        WaylineActionOrientedPhotoDeviceInformation::fromJson,
        WaylineActionOrientedPhotoGimbalStateInformation::fromJson
    )

    @Test
    fun valuesRoundTripThroughBytesAndJson() {
        for ((index, pair) in values.withIndex()) {
            val (value, empty) = pair
            val bytes = (value as ByteStream).toBytes()
            val read = empty()
            // Read from index 0, the number fromBytes returns must equal the byte count, so it
            // reads exactly what toBytes wrote.
            assertEquals(bytes.size, (read as ByteStream).fromBytes(bytes, 0))
            assertEquals(value, read)
            // Values that are equal must also hash alike.
            assertEquals(value.hashCode(), read.hashCode())
            assertEquals(value, fromJson[index](value.toString()))
        }
    }

    @Test
    fun badJsonGivesNull() {
        for (parse in fromJson) {
            // "{" is malformed and "{}" has no fields, and both must give null.
            assertNull(parse("{"))
            assertNull(parse("{}"))
        }
    }
}
