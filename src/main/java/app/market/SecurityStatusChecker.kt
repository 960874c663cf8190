package app.market

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import common.ContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Device-risk checks; checkSecurityStatus runs them all and the is* calls give the last results. */
object SecurityStatusChecker {
    private var emulator = false
    private var debuggable = false
    private var rooted = false
    private var hooked = false
    private var developerMode = false
    private var vpn = false

    suspend fun checkSecurityStatus() = withContext(Dispatchers.IO) {
        val context = ContextHolder.getInstance().context ?: return@withContext
        emulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE in setOf("goldfish", "ranchu") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk_gphone")
        debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        rooted = Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }
        hooked = listOf("de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS").any {
            runCatching { Class.forName(it) }.isSuccess
        }
        developerMode = Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
        vpn = isVpnOrProxy(context)
    }

    private fun isVpnOrProxy(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true ||
            !System.getProperty("http.proxyHost").isNullOrEmpty()
    }

    fun isEmulator() = emulator
    fun isDebuggable() = debuggable
    fun isRooted() = rooted
    fun isHookDetected() = hooked
    fun isDeveloperMode() = developerMode
    fun isVpnActive() = vpn
}
