/*
 * Device queries: whether the screen is a tablet, whether a package is installed, and toasts that
 * can be requested from any thread.
 */
package utils

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast
import thread.MainThread

object DeviceUtils {
    /**
     * The masked size bits are compared with LARGE, so both LARGE and XLARGE screens count as
     * tablets.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Any failure from getPackageInfo counts as not installed.
     */
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean =
        runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    /** Shows message as a Toast on the main thread, short unless isShort is false. */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String, isShort: Boolean = true) {
        MainThread.post { Toast.makeText(context, message, if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show() }
    }
}
