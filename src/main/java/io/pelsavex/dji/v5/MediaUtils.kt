/*
 * Helpers for media files: depth-first flattening of each file with its sub-files into one list,
 * and converting a camera DateTime to a Date.
 */
package io.pelsavex.dji.v5

import dji.sdk.keyvalue.value.camera.DateTime
import dji.v5.manager.datacenter.media.MediaFile
import java.util.Calendar

fun MediaFile.flatten() = mutableListOf<MediaFile>().apply { collect(this, this@flatten) }

fun List<MediaFile>.flattenAll() = mutableListOf<MediaFile>().also {
    forEach { mediaFile -> it.addAll(mediaFile.flatten()) }
}

private fun collect(files: MutableList<MediaFile>, node: MediaFile) {
    files.add(node)
    node.subMediaFile.forEach {
        collect(files, it)
    }
}

@JvmName("dateTimeToDate")
fun DateTime.toDate() = toDate(this)

/**
 * DateTime months count from 1, but Calendar months count from 0, so 3 becomes MARCH. Milliseconds
 * are zeroed because getInstance carries the current time.
 */
fun toDate(date: DateTime) = Calendar.getInstance().apply {
    set(
        date.year.toInt(),
        date.month.toInt() - 1,
        date.day.toInt(),
        date.hour.toInt(),
        date.minute.toInt(),
        date.second.toInt()
    )
    set(Calendar.MILLISECOND, 0)
}.time
