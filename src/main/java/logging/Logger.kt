package logging

import android.util.Log

/** The project's logger: logcat under one tag, at the level each member names. */
object Logger {
    private const val TAG = "Dorrerix"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    /** Debug line; args fill %s-style placeholders in message. */
    @JvmStatic
    fun d(message: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) message else String.format(message, *args))
    }

    @JvmStatic
    fun v(message: String) {
        Log.v(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun warn(error: Throwable, message: String) {
        Log.w(TAG, message, error)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(error: Throwable) {
        Log.e(TAG, error.toString(), error)
    }

    @JvmStatic
    fun error(error: Throwable, message: String) {
        Log.e(TAG, message, error)
    }

    /** An exception that was caught and handled, logged with its stack trace. */
    @JvmStatic
    fun exception(error: Throwable, message: String) {
        Log.e(TAG, message, error)
    }
}
