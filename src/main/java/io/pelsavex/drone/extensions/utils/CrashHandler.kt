/*
 * Handles uncaught exceptions by logging the stack trace with the device's SDK level and Android
 * release, and then ending the process with exit status 2.
 */
package io.pelsavex.drone.extensions.utils

import android.os.Build
import android.os.Process

import java.io.PrintWriter
import java.io.StringWriter

import kotlin.system.exitProcess

import org.slf4j.LoggerFactory

class CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * Never cleared, so every trace appended to it stays in it for the life of this handler.
     */
    private val errorMessage = StringBuilder()

    companion object {
        private val Log = LoggerFactory.getLogger(CrashHandler::class.java)
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        val errors = StringWriter()
        // Writing the trace into a StringWriter turns it, including any causes, into text for the
        // logger.
        exception.printStackTrace(PrintWriter(errors))
        errorMessage.append(errors.toString())
        Log.error("APPLICATION CRASH")
        Log.error("SDK: {}", Build.VERSION.SDK_INT)
        Log.error("Android Version: {}", Build.VERSION.RELEASE)
        Log.error("$errorMessage")
        Process.killProcess(Process.myPid())
        exitProcess(2)
    }

}
