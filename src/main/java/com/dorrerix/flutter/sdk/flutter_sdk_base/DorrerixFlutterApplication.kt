package com.dorrerix.flutter.sdk.flutter_sdk_base

import android.app.Application
import app.crash.CrashReporter
import app.prefs.AppSettings
import app.privacy.DeviceSecurity
import com.umeng.analytics.MobclickAgent
import com.dorrerix.wechat.WXManager
import common.ContextHolder

/**
 * The project's Application: sets up what the plugins expect before any of them runs. initSdk()
 * starts what may only run after the user agreed to the privacy terms: at launch when they were
 * agreed before, else when Dart calls agreePrivacy.
 */
open class DorrerixFlutterApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ContextHolder.getInstance().setContext(this)
        AppSettings.init(this, APP_NAME, CHANNEL, "", DEFAULT_COLOR, 0)
        if (DeviceSecurity.isSecure()) initSdk()
    }

    open fun initSdk() {
        AppSettings.instance.initDeviceId(this)
        CrashReporter.instance.init()
        WXManager.regToWx(this, WX_APP_ID, APP_NAME)
    }

    fun onEvent(eventName: String) {
        MobclickAgent.onEvent(this, eventName)
    }

    fun onEventParameters(eventName: String, parameters: Map<String?, String?>) {
        MobclickAgent.onEventObject(this, eventName, parameters.entries.associate { (k, v) -> k.toString() to (v ?: "") })
    }

    companion object {
        const val APP_NAME = "main"
        const val CHANNEL = "android"
        /** The app id this app has with WeChat's open platform. */
        const val WX_APP_ID = "wx0000000000000000"
        const val DEFAULT_COLOR = 0xFF000000.toInt()
    }
}
