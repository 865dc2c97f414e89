// Stand-in for the DJI Mobile SDK v5's init events (the aircraft's SDK, a device).
package dji.v5.common.register

enum class DJISDKInitEvent {
    INITIALIZE_COMPLETE
}
