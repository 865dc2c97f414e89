/*
 * Prepares the app process as it starts: a crash handler for uncaught exceptions first, then the
 * loader helper.
 */
package io.pelsavex.dji.v5

import android.app.Application
import android.content.Context
import com.appshell.loader.Helper
import io.pelsavex.drone.extensions.utils.CrashHandler

class ExtensionApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // This is set first, so an uncaught throw from Helper.install reaches it.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        Helper.install(this)
    }
}
