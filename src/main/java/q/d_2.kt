package q

/**
 * Marker carried by the hand-written Parcelable models.
 */
annotation class d_2
