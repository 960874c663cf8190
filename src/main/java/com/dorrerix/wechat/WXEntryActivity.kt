/*
 * Receives WeChat's callbacks for this app: the SDK's handleIntent parses the incoming intent and
 * calls onReq for requests started in WeChat, or onResp for results of requests this app sent.
 * Each request and response is logged with its fields flattened into a Bundle. Login codes and
 * payment results are passed on over the default EventBus, and a successful payment goes first to
 * any PaySession waiting in WXManager. The activity finishes after each callback.
 */
package com.dorrerix.wechat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelbiz.WXQRCodePay
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import logging.Logger
import result.AuthResult
import result.PayResult

/**
 * Activity that receives requests and responses from WeChat, such as login and payment results
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log("WXEntryActivityLog :onCreate")
        // WXManager.appId must already be set by WXManager.regToWx. An exception from handleIntent
        // on this first intent is printed rather than crashing the activity.
        api = WXAPIFactory.createWXAPI(this, WXManager.appId, false)
        try {
            api?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the intent being handled rather than the one that
        // started the activity. Unlike onCreate, an exception from handleIntent is not caught
        // here.
        setIntent(intent)
        api?.handleIntent(intent, this)
        Logger.log("WXEntryActivityLog :onNewIntent")
    }

    /**
     * Received a request from WeChat
     */

    override fun onReq(baseReq: BaseReq?) {
        WXManager.logMessage("onReq")
        if (baseReq != null) {
            // The request fields are copied into the Bundle only for logging. Request types not
            // listed below are logged here and otherwise ignored.
            val bundle = Bundle()
            baseReq.toBundle(bundle)
            Logger.log("WXEntryActivityLog :onReq $bundle")
            if (baseReq is SendAuth.Req) {
                WXManager.logMessage("登录 req $bundle")
            } else if (baseReq is PayReq) {
                WXManager.logMessage("支付 req $bundle")
            } else if (baseReq is WXLaunchMiniProgram.Req) {
                WXManager.logMessage("小程序 req $bundle")
            } else if (baseReq is WXOpenCustomerServiceChat.Req) {
                WXManager.logMessage("企业微信 req $bundle")
            } else if (baseReq is WXQRCodePay.Req) {
                WXManager.logMessage("扫码支付 req $bundle")
            } else if (baseReq is ShowMessageFromWX.Req) {
                WXManager.logMessage("微信消息 req $bundle")
                // The link opens only inside this app; without a link or a page for it nothing opens.
                val ext = baseReq.message?.messageExt
                if (ext != null) {
                    // Uri.parse does not validate messageExt, so a bad string still yields a Uri.
                    // The problem only surfaces as the ActivityNotFoundException caught below.
                    val uri = Uri.parse(ext)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setPackage(packageName)
                    try {
                        this@WXEntryActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // finish runs for every request, including a null one, so this entry activity closes right
        // after dispatching.
        finish()
    }

    /**
     * Result of a request this app sent to WeChat with sendReq.
     * The outcome is saved in the errCode of the BaseResp.
     */

    override fun onResp(baseResp: BaseResp?) {
        WXManager.logMessage("onResp")
        if (baseResp != null) {
            val bundle = Bundle()
            baseResp.toBundle(bundle)
            Logger.log("WXEntryActivityLog :onResp $bundle")
            if (baseResp is SendAuth.Resp) {
                WXManager.logMessage("登录 resp $bundle")
                val authStr = baseResp.code
                // When code is null, no AuthResult is posted, so login listeners receive no event.
                if (authStr != null) {
                    EventBus.getDefault().post(AuthResult(authStr))
                }
            } else if (baseResp is PayResp) {
                WXManager.logMessage("支付 resp $bundle")
                // Every payment response, success or failure, sets WXManager.isLoginPending.
                WXManager.markLoginPending()
                // 要转发支付结果
                val payResult = PayResult(baseResp.errCode, baseResp.errStr)
                if (!payResult.isSuccess) {
                    // On failure, any waiting session is dropped without being notified, and the
                    // result reaches only EventBus subscribers.
                    WXManager.clearSession()
                    EventBus.getDefault().post(payResult)
                } else {
                    // 有等待中的支付会话时交给它处理
                    val paySession = WXManager.takeSession()
                    if (paySession != null) {
                        paySession.complete()
                    } else {
                        EventBus.getDefault().post(payResult)
                    }
                }
            } else if (baseResp is WXLaunchMiniProgram.Resp) {
                WXManager.logMessage("小程序 resp $bundle")
            } else if (baseResp is WXOpenCustomerServiceChat.Resp) {
                WXManager.logMessage("企业微信 resp $bundle")
            } else if (baseResp is WXQRCodePay.Resp) {
                WXManager.logMessage("扫码支付 resp $bundle")
            }
        }
        // finish runs for every response type, including unhandled and null ones.
        finish()
    }

}
