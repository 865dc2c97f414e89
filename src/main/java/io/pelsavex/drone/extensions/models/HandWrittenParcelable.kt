package io.pelsavex.drone.extensions.models

/**
 * Marker carried by the hand-written Parcelable models.
 */
annotation class HandWrittenParcelable
