// Stand-in for the DJI Mobile SDK v5's file list order (the aircraft's SDK, a device).
package dji.sdk.keyvalue.value.file

enum class FileListRequestTimeOrderType {
    NEW_FIRST
}
