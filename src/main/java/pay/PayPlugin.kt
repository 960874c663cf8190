/*
 * Exposes payment operations to Flutter through PayHostApi and routes each order to a
 * channel-specific flow, keeping at most one order pending. payOrder stores the reply, order
 * number, return URL and parsed channel, and startPay launches the channel's flow. Results come
 * back through direct callbacks, EventBus events or dialog buttons, and most pass through
 * handleResult to sendResult. sendResult replies once and clears resultCallback and payChannel,
 * which frees the plugin for the next order. Successful AliPay and WeChatMini results are first
 * checked by polling the server's order status, and the outcome of that poll replaces the reported
 * success.
 */
package pay

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.pay.AliPayHelper
import base.BasePlugin
import app.billing.BillingFacade
import events.ClosePageEvent as CancelEvent
import com.dorrerix.flutter.sdk.flutter_sdk_pay.R
import com.dorrerix.wechat.WXManager
import com.dorrerix.wechat.eta.EtaPayManager
import app.crash.CrashReporter
import ui.LoadingDialog
import result.PayResult as PayResultEvent
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import logging.Logger
import network.ErrorReporter
import network.ResponseException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import flutter.pay.PayPigeon.PayHostApi
import flutter.pay.PayPigeon.PayResult
import flutter.pay.PayPigeon.Reply
import request.GetRequest
import request.RequestOptions
import ui.ConfirmDialog
import util.MoshiHolder
import util.launchSafely
import app.image.QrCodePayRepository
import kotlin.coroutines.resumeWithException

class PayPlugin : BasePlugin(), PayHostApi {

    /**
     * Non-null while an order is pending; while it is set, payOrder and restore reply with a busy
     * failure.
     */
    private var resultCallback: Reply<PayResult>? = null
    /**
     * Channel of the pending order. It also selects which EventBus events are acted on, and
     * sendResult clears it.
     */
    private var payChannel: PayChannel? = null
    private val payManager: QrCodePayRepository by lazy { QrCodePayRepository() }
    private val qrCodePayObserver: QrCodePayRepository.QrCodePayLifecycleObserver by lazy {
        payManager.QrCodePayLifecycleObserver()
    }
    private val billingHelper: BillingFacade by lazy {
        BillingFacade()
    }
    private val appId = "YOUR_MINI_PROGRAM_ID"
    private val cancelCode = "1001"
    private val failCode = "1000"

    /**
     * Order number and return URL of the pending order; queryOrderStatus reads them later to build
     * the status URL.
     */
    private var orderNo = ""
    private var returnUrl = ""

    private var loadingDialog: LoadingDialog? = null

    /**
     * Registers with EventBus so the onEvent handlers receive payment results and page-close
     * events; onDestroy unregisters.
     */
    override fun onAttachedToEngine(binding: ActivityPluginBinding) {
        super.onAttachedToEngine(binding)
        lifecycleOwner?.lifecycle?.addObserver(qrCodePayObserver)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // An order still pending at destruction is answered as cancelled, so the Flutter caller is
        // not left waiting.
        if (resultCallback != null) {
            sendResult(false, cancelCode, "支付取消")
        }
        billingHelper.close()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun payOrder(
        payChannel: String,
        orderNo: String,
        url: String,
        extra: String,
        result: Reply<PayResult>
    ) {
        if (resultCallback != null) {
            val r = PayResult.Builder().setChannel(payChannel).setCode(failCode)
                .setResult(false).setMessage("支付进行中，请稍后再试").build()
            result.reply(r)
            return
        }
        resultCallback = result
        this.orderNo = orderNo
        this.returnUrl = url
        this.payChannel = PayChannel.parse(payChannel)

        // For WeChat and WeChatMini, if extra allows switching and the app is not installed, the
        // order falls back to WeChatQRCode. For example, extra {"canSwitch":false} keeps the
        // original channel.
        if (this.payChannel == PayChannel.WeChat || this.payChannel == PayChannel.WeChatMini) {
            if (canSwitch(extra)) {
                if (!WXManager.isAppInstalled()) {
                    this.payChannel = PayChannel.WeChatQRCode
                }
            }
        }

        startPay(orderNo, url)
    }

    override fun payGoods(
        payChannel: String,
        goodsId: String,
        amount: Long?,
        url: String,
        extra: String,
        result: Reply<PayResult>
    ) {
        rejectGoodsPayment(payChannel, goodsId, amount, url, extra, result)
    }

    fun rejectGoodsPayment(
        payChannel: String,
        goodsId: String,
        amount: Long?,
        url: String,
        extra: String,
        result: Reply<PayResult>
    ) {
        // Purchasing goods directly is not supported; the caller learns so at once.
        result.reply(PayResult.Builder().setChannel(payChannel).setCode(failCode)
            .setResult(false).setMessage("不支持的支付方式").build())
    }

    override fun restore(result: Reply<PayResult>) {
        if (resultCallback != null) {
            val r = PayResult.Builder().setChannel("google").setCode(failCode)
                .setResult(false).setMessage("Payment in progress").build()
            result.reply(r)
            return
        }
        // restore never sets resultCallback, so it replies through its own callback and does not
        // hold up later orders.
        billingHelper.restore(activity, lifecycleOwner?.lifecycleScope)
        {
            val r = PayResult.Builder().setChannel("google")
                .setCode(it.code).setResult(it.success).setMessage(it.message).build()
            result.reply(r)
        }
    }

    override fun manageSubscriptions() {
        val activity = this.activity ?: return
        billingHelper.openSubscriptions(activity)
    }

    override fun isSupport(payChannel: String, extra: String, result: Reply<Boolean>) {
        val channel = PayChannel.parse(payChannel)

        when (channel) {
            PayChannel.Unknown, PayChannel.WeChatMini -> {
                result.reply(false)
            }
            // Switching allowed means payOrder can fall back to the QR-code flow, so the app need
            // not be installed.
            PayChannel.WeChat -> {
                val support = if (canSwitch(extra)) {
                    true
                } else {
                    WXManager.isAppInstalled()
                }
                result.reply(support)
            }
            PayChannel.GooglePlayBilling -> {
                billingHelper.isSupported(activity) {
                    result.reply(it)
                }
            }
            PayChannel.AliPay, PayChannel.EtaPay, PayChannel.WeChatQRCode -> {
                result.reply(true)
            }
        }
    }

    override fun getStoreCountryCode(result: Reply<String>) {
        billingHelper.getStoreCountryCode(activity) {
            result.reply(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(result: PayResultEvent) {
        // Only WeChat and WeChatQRCode orders use result events. Code -2 maps to cancelCode, and a
        // null code maps to an empty string.
        if (payChannel == PayChannel.WeChat
            || payChannel == PayChannel.WeChatQRCode
        ) {
            val code = when {
                result.code == -2 -> cancelCode
                else -> result.code?.toString() ?: ""
            }
            handleResult(result.isSuccess, code, result.message ?: "")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(cancelEvent: CancelEvent) {
        // Closing the page during a QR-code payment stops status polling and answers the order as
        // cancelled.
        if (payChannel != PayChannel.WeChatQRCode) return
        qrCodePayObserver.stopPolling()
        reportResult(false, cancelCode)
    }

    private fun reportResult(state: Boolean, code: String = "", message: String = "") {
        handleResult(state, code, message)
    }

    private fun handleResult(success: Boolean, code: String, message: String) {
        // A success from AliPay or WeChatMini is checked by polling the order status before
        // replying. If polling does not report success, the reply becomes failCode with the
        // updatePayStatusError string.
        if (success && (payChannel == PayChannel.AliPay || payChannel == PayChannel.WeChatMini)) {
            val activity = this.currentActivity
            if (activity is LifecycleOwner) {
                activity.lifecycleScope.launchSafely {
                    val result = queryOrderStatus()
                    val realCode = if (result) code else failCode
                    val realMessage = if (result) message else this@PayPlugin.activity?.getString(
                        R.string.updatePayStatusError
                    ) ?: ""
                    sendResult(result, realCode, realMessage)
                }
                // Returning skips the direct sendResult, because the coroutine replies later. If
                // the activity is not a LifecycleOwner, the unconfirmed success is sent as it is.
                return
            }
        }
        sendResult(success, code, message)
    }

    private fun sendResult(success: Boolean, code: String, message: String) {
        // These guards make replies one-shot: a second result for the same order finds
        // resultCallback null and is dropped.
        val payChannel = payChannel ?: return
        val callback = resultCallback ?: return
        resultCallback = null
        this.payChannel = null
        val result = PayResult.Builder()
            .setChannel(payChannel.channelName())
            .setCode(code)
            .setResult(success)
            .setMessage(message)
            .build()
        callback.reply(result)
    }

    private fun canSwitch(extra: String): Boolean {
        // An empty extra, an absent key or a non-Boolean value all default to true; for example,
        // {"canSwitch":"no"} still allows switching.
        if (extra.isEmpty()) return true
        val map: Map<*, *>? = MoshiHolder.moshi.adapter(Map::class.java).fromJson(extra)
        return map?.get("canSwitch") as? Boolean ?: true
    }

    private suspend fun queryOrderStatus() = run {
        var result = false
        // Any earlier loading dialog is cancelled so that only one is shown while polling.
        loadingDialog?.cancel()
        this.loadingDialog = LoadingDialog(this.activity!!)
        loadingDialog?.show()
        try {
            // Polls until the server reports success or 30 s pass. The delay grows by one second
            // every five attempts, so the delays sum to 5 s after five attempts, 15 s after ten
            // and 30 s after fifteen; at most fourteen requests fit before the timeout.
            withTimeout(30000L) {
                var current = 0
                while (true) {
                    delay((1 + current / 5) * 1000L)
                    current++
                    try {
                        // An empty returnUrl falls back to the goods URL. For example, base "B"
                        // and order "A1" give "B/order/A1/status".
                        val url = returnUrl.ifEmpty { getGoodsUrl() } +
                                "/order/" + orderNo + "/status"
                        val request = GetRequest(
                            RequestOptions(
                                url,
                                emptyMap(),
                                false,
                                false
                            )
                        )

                        // Turns the async call into a suspension: OkHttpCallback resumes it, and
                        // CallCanceller cancels the HTTP call if the timeout cancels the
                        // coroutine.
                        val response = suspendCancellableCoroutine<Any> { continuation ->
                            try {
                                val call = request.newCall()

                                call.enqueue(OkHttpCallback(continuation, request))

                                continuation.invokeOnCancellation(CallCanceller(call))
                            } catch (e: Exception) {
                                continuation.resumeWithException(
                                    ResponseException(e.message ?: "")
                                )
                            }
                        } as Map<*, *>
                        // A missing or non-Boolean "success" counts as unpaid. A failed request is
                        // logged and retried on the next iteration.
                        val orderSuccess = response["success"] ?: false
                        result = orderSuccess as? Boolean ?: false
                    } catch (e: Exception) {
                        Logger.error(e)
                    }
                    if (result) break
                }
            }
        } catch (e: Exception) {
            // The TimeoutCancellationException from withTimeout lands here and leaves result
            // false.
            Logger.error(e)
        }
        // The dialog is dismissed on both the success path and the timeout path before the result
        // is returned.
        loadingDialog?.dismiss()
        result
    }

    private fun startPay(orderNo: String, url: String) {
        // Without a lifecycle owner no flow can start, so the order fails at once.
        val owner = lifecycleOwner ?: run {
            reportResult(false, message = "调起支付失败")
            return
        }
        // Any exception from a channel flow goes to CrashReporter and is answered as a failure,
        // which releases the pending order.
        owner.lifecycleScope.launchSafely(onError = { throwable ->
            CrashReporter.instance.report(
                Error("调起支付失败：${throwable.message}\n${Log.getStackTraceString(throwable)}")
            )
            reportResult(false, message = "调起支付失败")
        }) {
            when (payChannel!!) {
                PayChannel.AliPay -> {
                    // 支付宝支付，在此处理结果
                    val activity = currentActivity
                    if (activity != null) {
                        val result = AliPayHelper(activity).pay(orderNo, url)
                        // Result code "6001" is answered with cancelCode instead of the helper's
                        // own code.
                        if (result.getResultCode() == "6001") {
                            handleResult(
                                false, code = cancelCode,
                                message = result.message
                            )
                        } else {
                            handleResult(
                                result.isSuccess, code = result.getResultCode(),
                                message = result.message
                            )
                        }
                    } else {
                        reportResult(false, message = "调起支付失败")
                    }
                }
                // No reply is sent here; this channel's result arrives only through onEvent.
                PayChannel.WeChat -> {
                    // 调起微信支付
                    payManager.startPay(currentActivity!!, orderNo, url)
                }
                // Completion arrives as PayResult events and cancellation as CancelEvent, and both
                // are handled for this channel.
                PayChannel.WeChatQRCode -> {
                    // 微信二维码支付
                    payManager.startNativePay(
                        currentActivity!!, lifecycleOwner!!,
                        qrCodePayObserver, orderNo, url
                    )
                }
                PayChannel.WeChatMini -> {
                    // 微信小程序支付
                    WXManager.launchMiniProgram(appId, "paySystem/orderInfo/index?orderNo=$orderNo")
                    // One dialog callback answers cancelCode. The other reports success, which
                    // handleResult then checks by polling the order status.
                    ConfirmDialog(
                        currentActivity!!,
                        "是否完成支付？",
                        "已支付",
                        "未支付",
                        false,
                        0,
                        {
                            reportResult(false, code = cancelCode)
                        },
                        {
                            reportResult(true)
                        }).show()
                }
                PayChannel.EtaPay -> {
                    // A blank URL is passed to EtaPayManager as null.
                    val payUrl = if (url.isBlank()) null else url
                    val activity = currentActivity
                    if (activity == null) {
                        reportResult(false, message = "调起支付失败")
                        return@launchSafely
                    }
                    EtaPayManager.pay(
                        activity,
                        orderNo,
                        payUrl
                    ) { payResult ->
                        handleResult(payResult.isSuccess, payResult.code.toString(),
                            payResult.msg)
                    }
                }
                PayChannel.GooglePlayBilling -> {
                    // The billing facade's code and message are passed through unchanged.
                    billingHelper.pay(currentActivity, orderNo, url)
                    {
                        handleResult(it.success, it.code, it.message)
                    }
                }
                PayChannel.Unknown -> {
                    // An unknown channel fails with an empty code and message.
                    reportResult(false)
                }
            }
        } ?: reportResult(false, message = "调起支付失败")
    }

    /**
     * Base URL that queryOrderStatus uses when returnUrl is empty.
     */
    private fun getGoodsUrl() = ErrorReporter.baseUrl() + "/goods"
}
