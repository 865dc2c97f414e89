// Stand-in for the DJI Mobile SDK v5's media file (the aircraft's SDK, a device): a file on the
// simulated card, typed by its extension (jpg/jpeg, mp4, mov, dng, pano), dated by its modified
// time; a folder is a file group whose files are its sub files.
package dji.v5.manager.datacenter.media

import dji.sdk.keyvalue.value.camera.DateTime
import dji.sdk.keyvalue.value.camera.MediaFileType
import dji.v5.manager.SimulatedAircraft
import dji.v5.manager.SimulatedError
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Calendar

class MediaFile internal constructor(private val file: File) {
    val fileName: String = file.name
    val fileSize = if (file.isDirectory) 0L else file.length()
    val fileType = if (file.isDirectory) MediaFileType.UNKNOWN else typeOf(file.extension.lowercase())
    val date = Calendar.getInstance().apply { timeInMillis = file.lastModified() }.let {
        DateTime(
            it[Calendar.YEAR], it[Calendar.MONTH] + 1, it[Calendar.DAY_OF_MONTH],
            it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE], it[Calendar.SECOND]
        )
    }
    val subMediaFile = file.listFiles()?.let(::newestFirst) ?: emptyList()

    /**
     * Streams the file's bytes from offset in chunks on the SDK's worker thread.
     */
    fun pullOriginalMediaFileFromCamera(offset: Long, listener: MediaFileDownloadListener) {
        SimulatedAircraft.worker.execute {
            try {
                FileInputStream(file).use { input ->
                    listener.onStart()
                    var position = if (offset > 0) input.skip(offset) else 0L
                    val buffer = ByteArray(CHUNK_SIZE)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        listener.onRealtimeDataUpdate(buffer.copyOf(count), position)
                        position += count
                        listener.onProgress(fileSize, position)
                    }
                }
            } catch (e: IOException) {
                listener.onFailure(SimulatedError("download of $fileName failed: $e"))
                return@execute
            }
            listener.onFinish()
        }
    }

    private companion object {
        const val CHUNK_SIZE = 64 * 1024

        fun typeOf(extension: String) = when (extension) {
            "jpg", "jpeg" -> MediaFileType.JPEG
            "mp4" -> MediaFileType.MP4
            "mov" -> MediaFileType.MOV
            "dng" -> MediaFileType.DNG
            "pano" -> MediaFileType.PANORAMA
            else -> MediaFileType.UNKNOWN
        }
    }
}

internal fun newestFirst(files: Array<File>) = files.sortedByDescending { it.lastModified() }.map(::MediaFile)
