package io.pelsavex.drone.extensions.common

import kotlin.reflect.KClass

/**
 * Ties a model to the event whose payload it is; getClassFromEvent reads it at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ModelEventAnnotation(val event: KClass<out DroneServiceEvent>)
