/*
 * Answers StoreApi calls from Flutter with device-environment flags from SecurityStatusChecker.
 * Each boolean query returns one checker result straight away. checkAndroid instead runs the full
 * status check in the lifecycle scope and replies once it finishes.
 */
package app.bridge

import androidx.lifecycle.lifecycleScope
import base.BasePlugin
import app.market.SecurityStatusChecker
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.StorePigeon
import kotlinx.coroutines.launch

internal class SecurityStatusHandler : BasePlugin(), StorePigeon.StoreApi {
    /**
     * No lookup is made here; the country code is always an empty string.
     */
    override fun getAppStoreCountryCode(): String {
        return ""
    }

    /**
     * Replies true once the check finishes, whatever it found; with no lifecycle owner nothing is
     * checked, and it replies false.
     */
    override fun checkAndroid(result: StorePigeon.ReplyCallback) {
        lifecycleOwner()?.lifecycleScope?.launch {
            SecurityStatusChecker.checkSecurityStatus()
            // This reply comes after the check completes inside the coroutine, so checkAndroid
            // itself returns before it.
            result.reply(true)
        } ?: result.reply(false)
    }

    /**
     * The six queries below map to checks in an order that does not follow their names: developer
     * mode, debuggable, root, hook, emulator, then VPN or proxy.
     */
    override fun isXiaomiCheck(): Boolean {
        return isDeveloperMode()
    }

    override fun isHuaweiCheck(): Boolean {
        return isDebuggable()
    }

    override fun isOppoCheck(): Boolean {
        return isRooted()
    }

    override fun isVivoCheck(): Boolean {
        return isHookDetected()
    }

    override fun isBubugaoCheck(): Boolean {
        return isEmulator()
    }

    override fun isYingyongbaoCheck(): Boolean {
        return isVpnActive()
    }

    /**
     * 判断是否是模拟器
     */
    fun isEmulator(): Boolean {
        return SecurityStatusChecker.isEmulator()
    }

    /**
     * 判断是否是测试APK（是否可调试）
     */
    fun isDebuggable(): Boolean {
        return SecurityStatusChecker.isDebuggable()
    }

    /**
     * 判断设备是否已Root
     */
    fun isRooted(): Boolean {
        return SecurityStatusChecker.isRooted()
    }

    /**
     * 判断应用是否被注入劫持（如Xposed）
     */
    fun isHookDetected(): Boolean {
        return SecurityStatusChecker.isHookDetected()
    }

    fun isDeveloperMode(): Boolean {
        return SecurityStatusChecker.isDeveloperMode()
    }

    /**
     * 检测设备是否启用了VPN或代理
     */
    fun isVpnActive(): Boolean {
        return SecurityStatusChecker.isVpnActive()
    }

}
