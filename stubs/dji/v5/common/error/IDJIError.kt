// Stand-in for the DJI Mobile SDK v5's error (the aircraft's SDK, a device); its text is its
// toString().
package dji.v5.common.error

interface IDJIError
