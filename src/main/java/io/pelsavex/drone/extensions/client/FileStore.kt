package io.pelsavex.drone.extensions.client

import android.os.Environment

import java.io.File

/**
 * Folders on external storage; each is created on first access.
 */
class FileStore {
  /**
   * Each getter calls mkdirs on every access while the folder is missing. The mkdirs result is not
   * checked.
   */
  companion object {
      val pelsaVexFolder: File
          get() {
              if (!pelsaVexDirectory.exists())
                  pelsaVexDirectory.mkdirs()

              return pelsaVexDirectory
          }
      val transferFolder: File
          get() {
              if (!transferDirectory.exists())
                  transferDirectory.mkdirs()

              return transferDirectory
          }

      private val pelsaVexDirectory = File(Environment.getExternalStorageDirectory().absolutePath, "PelsaVex")

      /**
       * Nested under PelsaVex. mkdirs also creates that parent when needed.
       */
      private val transferDirectory = File(pelsaVexDirectory.absolutePath, "transfer")
  }
}
