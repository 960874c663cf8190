package app.crash

import app.upload.AppLogger
import logging.Logger

/**
 * Crash and error reports. No crash service is linked here: each report goes to logcat and to the
 * app log, with the user id set by the host.
 */
class CrashReporter private constructor() {
    private var initialized = false
    private var userId = ""

    /** Called by the Application once the user has agreed to the privacy terms. */
    fun init() {
        initialized = true
    }

    fun isInitialized(): Boolean = initialized

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun report(error: Throwable) {
        Logger.exception(error, "CrashReporter report user=$userId")
        AppLogger.log("crash report user=$userId: ${error.stackTraceToString()}")
    }

    companion object {
        @JvmField
        val instance = CrashReporter()
    }
}
