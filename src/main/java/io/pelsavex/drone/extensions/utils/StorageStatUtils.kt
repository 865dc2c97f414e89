/*
 * Reports free, total and used space in whole mebibytes for the filesystem that holds a path, by
 * multiplying StatFs block counts by the block size.
 */
package io.pelsavex.drone.extensions.utils

import android.os.StatFs

object StorageStatUtils {

    fun freeSpaceMB(path: String?): Long {
        val stats = StatFs(path)
        return (stats.availableBlocksLong * stats.blockSizeLong).toMB()
    }

    /**
     * Integer division truncates, so 1,572,864 bytes gives 1.
     */
    fun Long.toMB() = this / 1024 / 1024

    fun totalSpaceMB(path: String?): Long {
        val stats = StatFs(path)
        return (stats.blockCountLong * stats.blockSizeLong).toMB()
    }

    fun usedSpaceMB(path: String?): Long {
        return totalSpaceMB(path) - freeSpaceMB(path)
    }


}
