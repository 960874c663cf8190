package utils

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast
import thread.MainThread

object DeviceUtils {
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean =
        runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    /** Shows message as a Toast on the main thread; isLong picks the long duration. */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String, isLong: Boolean = false) {
        MainThread.post { Toast.makeText(context, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show() }
    }
}
