/*
 * Runs one ETA payment at a time: pay registers the caller's callback in callbackHolder, checks
 * the order number and goods URL, then fetches a credential through EtaClient and opens
 * EtaPayActivity through openCashier. Failures before a credential is fetched, thrown exceptions,
 * and later reportResult calls all end in deliverToPending. deliverToPending passes the result to
 * the callback that callbackHolder gives back, run on the main-thread scope. openMiniProgram is a
 * separate entry point that hands applet parameters either to miniProgramListener or to WXManager.
 */
package com.dorrerix.wechat.eta

import android.app.Activity
import android.content.Context
import android.content.Intent
import applet.CallbackHolder
import applet.EtaClient
import applet.EtaWxAppletParams
import applet.IndexValidator
import applet.UrlValidator
import com.dorrerix.wechat.WXManager
import network.ErrorReporter
import network.ServerErrorException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * ETA 支付管理器。
 *
 * 流程：校验订单号与支付域名 → [EtaClient] 获取支付凭证 → 打开 [EtaPayActivity] 收银台；
 * 支付结果在主线程回调给发起方。
 */
object EtaPayManager {

    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later payments can still
     * start. Dispatchers.Main.immediate is why every callback runs on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val callbackHolder = CallbackHolder()

    /** 默认支付域名，[pay] 未传入域名时使用。 */
    var defaultDomain: String? = null

    /**
     * 小程序跳转监听（可选）。
     *
     * 不设时由 [WXManager] 直接拉起小程序；设置后由监听方负责跳转。
     */
    var miniProgramListener: ((EtaWxAppletParams) -> Unit)? = null

    /**
     * 发起 ETA 支付。
     *
     * @param context 上下文（用于启动 EtaPayActivity）
     * @param orderNo 业务订单号
     * @param domain 支付域名；为空时用 [defaultDomain]
     * @param callback 支付结果回调（主线程）
     */
    @JvmStatic
    fun pay(
        context: Context,
        orderNo: String,
        domain: String? = null,
        callback: (EtaResult) -> Unit,
    ) {
        // 防重复：已有支付进行中时拒绝启动
        if (!callbackHolder.tryRegister(callback)) {
            // The rejected caller is answered directly with code 1000 instead of through
            // deliverToPending, so the callback of the payment already running stays registered.
            notifyCallback(callback, EtaResult.fail(1000, "支付进行中，请稍后再试"))
            return
        }
        if (orderNo.isBlank()) {
            // From here on the callback is registered, so each failure goes through
            // deliverToPending instead of answering the caller directly.
            deliverToPending(EtaResult.fail(1101, "支付参数错误"))
            return
        }

        // An explicit domain wins over defaultDomain; ErrorReporter.baseUrl() + "/goods" is passed
        // as the fallback, and a null result is reported as 1101.
        val goodsUrl = resolveGoodsUrl(domain)
        if (goodsUrl == null) {
            deliverToPending(EtaResult.fail(1101, "支付域名配置错误"))
            return
        }

        scope.launch {
            try {
                val cleanOrderNo = orderNo.trim()
                val credential = EtaClient(goodsUrl).createCredential(cleanOrderNo)
                openCashier(context, cleanOrderNo, goodsUrl, credential)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine is not turned into a 1110 failure
                // result.
                throw e
            } catch (e: Exception) {
                deliverToPending(e.toEtaResult())
            }
        }
    }

    /** 上报支付结果，回调给当前等待中的发起方。 */
    fun reportResult(result: EtaResult) {
        deliverToPending(result)
    }

    private fun deliverToPending(result: EtaResult) {
        // A null from takeCallback means no caller is waiting, and the result is dropped.
        val cb = callbackHolder.takeCallback() ?: return
        @Suppress("UNCHECKED_CAST")
        notifyCallback(cb as (EtaResult) -> Unit, result)
    }

    private fun notifyCallback(callback: (EtaResult) -> Unit, result: EtaResult) {
        scope.launch { callback.invoke(result) }
    }

    /**
     * ServerErrorException keeps its server code and message. Any other exception becomes code
     * 1110, and a null message becomes blank, which EtaResult.fail replaces with its default text.
     */
    private fun Exception.toEtaResult(): EtaResult = when (this) {
        is ServerErrorException -> EtaResult.fail(code, errorMessage)
        else -> EtaResult.fail(1110, message ?: "")
    }

    /** 校验凭证后启动 [EtaPayActivity] 收银台，失败时回调错误结果。 */
    private fun openCashier(context: Context, orderNo: String, goodsUrl: String, credential: String) {
        if (!UrlValidator.INSTANCE.isValidHttpUrl(credential)) {
            deliverToPending(EtaResult.fail(1101, "支付参数错误"))
            return
        }
        try {
            // orderNo 与 goodsUrl 经 Intent 传给 EtaPayActivity
            val intent = EtaPayActivity.newIntent(context, credential.trim(), orderNo, goodsUrl)
            // A non-Activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            WXManager.logMessage("EtaPay open cashier failed: $e")
            deliverToPending(EtaResult.fail(1110, "打开支付页面失败"))
        }
    }

    /**
     * 拉起小程序支付：设置了 [miniProgramListener] 时交给它处理，否则由 [WXManager] 拉起。
     *
     * @return 是否已发起拉起（false 表示无法拉起，调用方应按错误处理）
     */
    fun openMiniProgram(params: EtaWxAppletParams): Boolean {
        return try {
            val listener = miniProgramListener
            if (listener != null) {
                listener.invoke(params)
                // With a listener, true only means the params were handed over; whether the jump
                // happens is up to the listener.
                true
            } else {
                WXManager.launchMiniProgramWithType(
                    params.userName,
                    params.path,
                    IndexValidator.INSTANCE.clampIndex(params.programType),
                )
            }
        } catch (e: Exception) {
            WXManager.logMessage("EtaPay open mini program failed: $e")
            // Exceptions from either path are logged and reported as false instead of being
            // thrown.
            false
        }
    }

    /**
     * 解析支付域名：[domain] 为空时用 [defaultDomain]，默认地址为 [ErrorReporter.baseUrl] + `/goods`。
     */
    private fun resolveGoodsUrl(domain: String?): String? {
        return UrlValidator.INSTANCE.normalizeBaseUrl(domain ?: defaultDomain, ErrorReporter.baseUrl() + "/goods")
    }

}
