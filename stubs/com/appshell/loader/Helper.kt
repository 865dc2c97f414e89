// Stand-in for the DJI Mobile SDK's loader: the real one unpacks the SDK's packed code and native
// libraries; here the SDK is the stand-in under stubs/dji, so there is nothing to load.
package com.appshell.loader

import android.app.Application

object Helper {
    @JvmStatic
    fun install(application: Application) {
    }
}
