/*
 * Keeps the app's single WeChat API handle and the state shared with WXEntryActivity. regToWx must
 * run first: it sets appId, which WXEntryActivity reads, and creates the handle. Until then every
 * sender here skips sendReq through the null-safe call, and isAppInstalled reports false. A
 * PaySession stored by setSession is handed out once by takeSession, or dropped by clearSession,
 * when WXEntryActivity receives a payment response.
 */
package com.dorrerix.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.prefs.AppSettings
import app.upload.AppLogger
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import logging.Logger
import fl.PaySession
import ui.ConfirmCancelDialog

object WXManager {

    var appId: String = ""
        private set
    private var appName: String = ""

    private var wxApi: IWXAPI? = null

    val api: IWXAPI?
        get() = wxApi

    private var session: PaySession? = null

    /**
     * With no argument the slot is always emptied. With an argument it is emptied only if that
     * exact instance (===) is still stored; for example, after session A is replaced by B,
     * clearSession(A) leaves B in place.
     */
    fun clearSession(sess: PaySession? = null) {
        if (sess == null || session === sess) {
            session = null
        }
    }

    fun ensureInitialized() {
        // 没什么用
    }

    fun takeSession(): PaySession? {
        val tmp = session
        session = null
        return tmp
    }

    fun isAppInstalled(): Boolean {
        ensureInitialized()
        return wxApi?.isWXAppInstalled ?: false
    }

    fun showOpenCustomerServiceDialog(context: Context, corpId: String, url: String) {
        ensureInitialized()
        // The request is built and sent inside the callback given to ConfirmCancelDialog, not when
        // this method returns.
        ConfirmCancelDialog(context, "此功能需要打开微信") {
            val req = WXOpenCustomerServiceChat.Req()
            req.corpId = corpId
            req.url = url
            wxApi?.sendReq(req)
        }.show()
    }

    fun launchMiniProgram(miniId: String, path: String) {
        ensureInitialized()
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniId
        req.path = path
        // The type depends only on the host debug setting: debug hosts send 2, all others send 0.
        if (AppSettings.instance.isHostDebug()) {
            req.miniprogramType = 2
        } else {
            req.miniprogramType = 0
        }
        wxApi?.sendReq(req)
    }

    fun launchMiniProgramWithType(miniId: String, path: String, type: Int): Boolean {
        ensureInitialized()
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniId
        req.path = path
        // Only 1 and 2 pass through; any other value, such as 5 or -1, becomes 0.
        val miniprogramType = when (type) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            else -> {
                0
            }
        }
        req.miniprogramType = miniprogramType
        // Returns false both when sendReq reports failure and when regToWx has not run yet.
        return wxApi?.sendReq(req) ?: false
    }

    fun logMessage(msg: String) {
        AppLogger.log("WechatLog $msg", true)
        Logger.log("WechatLog $msg")
    }

    fun requestLogin() {
        ensureInitialized()
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        wxApi?.sendReq(req)
    }

    /**
     * Volatile so that a value written on one thread is seen by readers on another. It is set on
     * every payment response and cleared only by clearLoginPending.
     */
    @Volatile
    var isLoginPending = false
        private set

    fun markLoginPending() {
        isLoginPending = true
    }

    fun clearLoginPending() {
        isLoginPending = false
    }

    /**
     * The seven values are copied into PayReq unchanged and nothing is checked here. The outcome
     * arrives later through WXEntryActivity.onResp.
     */
    fun pay(appId: String, partnerId: String, prepayId: String, nonceStr: String, timeStamp: String, packageValue: String, sign: String) {
        ensureInitialized()
        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.packageValue = packageValue
        req.sign = sign
        wxApi?.sendReq(req)
    }

    fun regToWx(context: Context, appId: String, appName: String) {
        WXManager.appId = appId
        WXManager.appName = appName
        // The handle is created with signature checking enabled and registered now. The receiver
        // below registers it again whenever WeChat broadcasts its refresh action.
        wxApi = WXAPIFactory.createWXAPI(context, appId, true)
        wxApi?.registerApp(appId)
        // 将该app注册到微信
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14, a context-registered receiver must declare whether it is exported.
            // It is exported because the refresh broadcast comes from the WeChat app.
            context.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // 微信刷新时重新注册
                        wxApi?.registerApp(appId)
                    }
                },
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // 微信刷新时重新注册
                        wxApi?.registerApp(appId)
                    }
                },
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            )
        }
        registered = true
    }

    fun setSession(session: PaySession) {
        // Replaces any stored session without notifying the previous one.
        this.session = session
    }

    private var registered = false
}
