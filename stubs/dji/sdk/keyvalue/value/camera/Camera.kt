// Stand-in for the DJI Mobile SDK v5's camera values (the aircraft's SDK, a device): a media
// file's type and its date.
package dji.sdk.keyvalue.value.camera

/**
 * UNKNOWN is any other file, and a file group.
 */
enum class MediaFileType {
    JPEG, MP4, MOV, DNG, PANORAMA, UNKNOWN
}

/**
 * A local date and time; month counts from 1.
 */
class DateTime(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int
)
