package utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

object AppUtils {
    /** The app's version name, or "" when the package manager has none. */
    @JvmStatic
    fun getVersion(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    /** ANDROID_ID, or a random id when the device gives none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().replace("-", "")
}
