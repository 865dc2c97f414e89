/*
 * Calls a suspending block again after each IOException, with delays that grow exponentially up to
 * a cap. The final attempt lets any exception propagate; other exceptions propagate at once.
 */
package io.pelsavex.drone.extensions.utils

import java.io.IOException

import kotlinx.coroutines.delay

suspend fun <T> retryIO(times: Int = Int.MAX_VALUE,
                        initialDelay: Long = 100, // 0.1 second
                        maxDelay: Long = 1000,    // 1 second
                        factor: Double = 2.0,
                        block: suspend () -> T): T {
    var currentDelay = initialDelay
    repeat(times - 1) {
        try {
            return block()
        } catch (e: IOException) {
            // IO failures are retried after the current delay
        }
        delay(currentDelay)
        // With the defaults, the delays are 100, 200, 400, 800, 1000, 1000 ms, and so on.
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
    }
    return block() // last attempt
}
