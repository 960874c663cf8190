package network

import app.crash.CrashReporter
import app.prefs.AppSettings

object ErrorReporter {
    /** The API base URL of this app and environment. */
    @JvmStatic
    fun baseUrl(): String = AppSettings.instance.baseUrl

    @JvmStatic
    fun report(error: Throwable) {
        CrashReporter.instance.report(error)
    }
}
