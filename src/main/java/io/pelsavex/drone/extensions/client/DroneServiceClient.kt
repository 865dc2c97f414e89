/*
 * Finds installed services that answer the drone service intent action and wraps each match in a
 * DroneServiceEntry.
 */
package io.pelsavex.drone.extensions.client

import android.content.Intent
import android.content.pm.PackageManager

object DroneServiceClient {

    private var actionId = "io.pelsavex.drone.extensions.DroneService"

    fun getAvailableClients(packageManager: PackageManager): List<DroneServiceEntry> {
        val intent = Intent(actionId)
        // When no service matches, the map yields an empty list.
        val services = packageManager.queryIntentServices(intent, 0)
        return services.map { DroneServiceEntry(it) }
    }
}
