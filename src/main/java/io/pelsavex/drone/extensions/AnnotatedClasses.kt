/*
 * Declares one shared, read-only list of event model classes from the models package, each typed
 * as a Parcelable class.
 */
package io.pelsavex.drone.extensions

import android.os.Parcelable
import io.pelsavex.drone.extensions.models.ErrorResponse
import io.pelsavex.drone.extensions.models.FileTransferredResponse
import io.pelsavex.drone.extensions.models.ProductInfoResponse
import io.pelsavex.drone.extensions.models.StartTransferRequest
import io.pelsavex.drone.extensions.models.StartTransferResponse
import io.pelsavex.drone.extensions.models.TransferErrorResponse
import io.pelsavex.drone.extensions.models.TransferProgressResponse
import kotlin.reflect.KClass

/**
 * Holds seven classes in a fixed order; listOf returns a read-only list, so callers cannot add
 * entries.
 */
val eventModelAnnotationClasses: List<KClass<out Parcelable>> = listOf(
    TransferErrorResponse::class,
    TransferProgressResponse::class,
    StartTransferResponse::class,
    FileTransferredResponse::class,
    StartTransferRequest::class,
    ProductInfoResponse::class,
    ErrorResponse::class
)
