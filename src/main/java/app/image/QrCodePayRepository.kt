/*
 * Runs two WeChat payment flows against the server and reports their outcome as PayResult events
 * on EventBus. In app-to-app pay, payWithWeChat creates a "wxpay" order, stores the PaySession in
 * WXManager and binds a one-shot PaymentResultObserver to the activity. Only then does it call
 * WXManager.pay, so the pause caused by leaving for WeChat is seen, and the next resume triggers a
 * status query. In QR pay, startNativePay creates a "wxpay_native" order, builds the page JSON,
 * starts the 3-second timer of a QrCodePayLifecycleObserver and opens QRCodePayActivity. Each HTTP
 * call turns an OkHttp enqueue into a suspend function through suspendCancellableCoroutine, and
 * one of three Callback classes checks, verifies, decrypts if needed and parses the response.
 */
package app.image

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import fl.OrderStatusChecker
import fl.OrderStatusChecker.PaymentStatus
import fl.PaySession
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.WXManager
import com.dorrerix.wechat.entity.QRCodePayEntity
import com.dorrerix.wechat.entity.QRCodePayInfo
import com.dorrerix.wechat.entity.WXPayEntity
import com.dorrerix.wechat.qrcore.QRCodePayActivity
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger
import network.ErrorReporter
import network.ExceptionMapper
import network.HandleResponseUtil
import network.JsonChecks
import network.JsonParseException
import network.ResponseException
import network.ServerErrorException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import app.prefs.AppSettings
import request.GetRequest
import request.HttpRequest
import request.PostRequest
import request.RequestOptions
import result.PayResult
import util.LanguageHelper
import util.MoshiHolder
import util.launchSafely
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

/**
 * 二维码微信支付 Repository
 *
 * 业务流程：
 *   1. buildPayPageJson  → 获取二维码支付页面配置信息（标题、提示语等），序列化为 JSON
 *   2. createOrder       → 通过 /order 接口创建支付订单，获取支付参数
 *   3. startNativePay    → 创建 wxpay_native 订单，启动生命周期感知的状态轮询并展示二维码支付页面
 *   4. observeOrder      → 拉起微信支付后，回到 Activity 时查询订单状态并推送结果
 */
class QrCodePayRepository {
    /** 微信支付结果观察者（监听 Activity 恢复事件查订单状态） */
    private var paymentObserver: PaymentResultObserver? = null

    // ==================== 对外接口 ====================

    /**
     * 构建二维码支付页面配置 JSON
     * 从服务器获取产品标题、提示语、弹窗文案等配置
     * @param wxPay 微信支付实体
     * @return 二维码支付页面配置 JSON 字符串
     */
    suspend fun buildPayPageJson(wxPay: WXPayEntity): String {
        // Starts from the order's price and url; title, tips and the leave-dialog texts keep the
        // QRCodePayInfo defaults unless the config response overrides them.
        val data = QRCodePayInfo(wxPay.price, wxPay.url)
        // The English locale selects a different ticket key, which is also the key written to the
        // failure log below.
        val configKey = if (LanguageHelper.isEnglish()) {
            "xw_p_config_en"
        } else {
            "xw_p_config"
        }
        // Any failure in this block but cancellation is logged and swallowed, so the returned page
        // JSON always carries the price and url and falls back to the QRCodePayInfo default texts.
        try {
            // Uses the AppSettings base URL, not the baseUrl given to createOrder, since this
            // method receives only the order entity.
            val url = "${AppSettings.instance.baseUrl}/configuration"
            val params = mapOf(
                "appId" to 301,
                "ticket" to configKey
            )
            val request = GetRequest(
                RequestOptions(url, params, false, false)
            )
            // Suspends until PayPageConfigCallback resumes with the parsed key/value map or with
            // an exception.
            val map: Map<String, String> = suspendCancellableCoroutine { cont ->
                try {
                    // If newCall throws before the enqueue, the catch below resumes the coroutine
                    // with an error, so the caller does not wait on a callback that will not come.
                    val httpCall = request.newCall()
                    httpCall.enqueue(PayPageConfigCallback(cont, request))
                    // Cancelling the coroutine cancels the HTTP call too; the isCanceled check
                    // skips calls that OkHttp has already cancelled.
                    cont.invokeOnCancellation { if (!httpCall.isCanceled) httpCall.cancel() }
                } catch (e: Exception) {
                    // The original exception is wrapped, and a null message becomes an empty
                    // string.
                    cont.resumeWithException(ResponseException(e.message ?: ""))
                }
            }

            // Each key overrides one field only when the server sent it. For example, a map
            // holding just gammaTitle changes the title and leaves the tips and all three dialog
            // texts at their defaults.
            map["gammaTitle"]?.let { data.title = it }
            map["gammaBTxt"]?.let { data.tips = it }
            map["gammaPopT"]?.let { data.leaveDialogTitle = it }
            map["gammaPopL"]?.let { data.leaveDialogLeft = it }
            map["gammaPopR"]?.let { data.leaveDialogRight = it }
        } catch (e: CancellationException) {
            // Rethrown so the generic catch below does not swallow cancellation, and a cancelled
            // caller stops instead of receiving default JSON.
            throw e
        } catch (e: Exception) {
            WXManager.logMessage("获取二维码支付页面配置信息失败: ticket=$configKey, error=$e")
        }
        // The serialized QRCodePayInfo is the string that startNativePay passes to
        // QRCodePayActivity.launch.
        return MoshiHolder.moshi.adapter(QRCodePayInfo::class.java).toJson(data)
    }

    /**
     * 创建支付订单
     * 通过 /order 接口获取支付参数
     */
    suspend fun createOrder(orderNo: String, payChannel: String, baseUrl: String): WXPayEntity {
        // The request is built only after WXManager is initialized; payWithWeChat and
        // startNativePay also call this before createOrder.
        WXManager.ensureInitialized()
        // An empty baseUrl falls back to goodsUrl, so the request goes to "{ErrorReporter
        // base}/goods/order"; a baseUrl of "X" gives "X/order".
        val base = baseUrl.ifEmpty { goodsUrl }
        val url = "$base/order"
        val params = mapOf(
            "orderNo" to orderNo,
            "payChannel" to payChannel
        )
        // In the callers shown, payChannel is "wxpay" for app-to-app pay and "wxpay_native" for
        // the QR flow.
        val request = PostRequest(RequestOptions(url, params, true, false))
        // Resumes with the WXPayEntity parsed by WXPayOrderCallback, or with its exception.
        return suspendCancellableCoroutine { cont ->
            try {
                val httpCall = request.newCall()
                httpCall.enqueue(WXPayOrderCallback(cont, request))
                cont.invokeOnCancellation { if (!httpCall.isCanceled) httpCall.cancel() }
            } catch (e: Exception) {
                cont.resumeWithException(ResponseException(e.message ?: ""))
            }
        }
    }

    /**
     * 发起微信支付（从 Activity 上下文中便捷调用）
     *
     * 完整流程：
     *   1. 创建订单，获取微信全参数
     *   2. 绑定 Activity 生命周期，回到页面后查询订单结果
     *   3. 推送最终支付结果
     *
     * @param activity    当前 Activity（用于监听生命周期）
     * @param orderNo     订单编号
     * @param baseUrl     服务端基础地址（为空时使用商品接口地址）
     */
    suspend fun startPay(activity: Activity, orderNo: String, baseUrl: String) {
        // The PaySession keeps the order, base URL and activity, and payWithWeChat stores it in
        // WXManager.
        val session = PaySession(orderNo, baseUrl, activity)
        payWithWeChat(orderNo, baseUrl, session, activity)
    }

    /**
     * 微信支付核心流程
     * 创建订单 → 注册结果观察者 → 拉起微信支付
     *
     * @param orderNo     订单编号
     * @param baseUrl     服务端基础地址（为空时使用商品接口地址）
     * @param paySession  支付会话（存入 WXManager 供回调取用）
     * @param activity    当前 Activity（注册生命周期监听器）
     */
    suspend fun payWithWeChat(
        orderNo: String,
        baseUrl: String,
        paySession: PaySession,
        activity: Activity
    ) {
        WXManager.ensureInitialized()
        // If order creation throws, nothing after this line runs: no session is stored, no
        // observer is bound and WeChat is not launched.
        val order = createOrder(orderNo, "wxpay", baseUrl)
        // The session is stored before WeChat is launched, so it is already in place when
        // PaymentResultObserver calls WXManager.takeSession.
        WXManager.setSession(paySession)
        // PaymentResultObserver returns early while WXManager.isLoginPending is set, so a pending
        // flag left from earlier is cleared before this payment starts.
        WXManager.clearLoginPending()
        // Binds the observer before WXManager.pay, so that the ON_PAUSE caused by switching to
        // WeChat is recorded and the ON_RESUME on return triggers the status query.
        observeOrder(activity, orderNo, baseUrl)
        // The fields of the created order are passed unchanged to the WeChat pay call.
        WXManager.pay(
            order.appId, order.partnerId, order.prepayId, order.nonceStr,
            order.timeStamp, order.packageValue, order.sign
        )
    }

    /**
     * 发起二维码原生支付：创建订单 → 获取页面配置 → 开始轮询订单状态 → 展示二维码支付页面
     *
     * @param context        调用方上下文（用于启动二维码页面 Activity）
     * @param lifecycleOwner 轮询所绑定的生命周期持有者
     * @param observer       负责轮询订单状态的观察者
     * @param orderNo        订单编号
     * @param baseUrl        服务端基础地址
     */
    suspend fun startNativePay(context: Context, lifecycleOwner: LifecycleOwner, observer: QrCodePayLifecycleObserver, orderNo: String, baseUrl: String) {
        WXManager.ensureInitialized()
        // If order creation fails, the exception propagates: no polling starts and the QR page is
        // not shown.
        val wxPay = createOrder(orderNo, "wxpay_native", baseUrl)
        // Apart from cancellation, building the page JSON does not throw for config failures, so a
        // config outage still shows the page with its default texts.
        val pageJson = buildPayPageJson(wxPay)
        // Polling starts before the page opens. The first query runs 3 s later, and the page's own
        // pause and resume do not stop the timer.
        observer.startPolling(orderNo, lifecycleOwner, baseUrl)
        QRCodePayActivity.launch(context, pageJson)
    }

    /** 注册 Lifecycle 监听器，监听 Activity 恢复事件用于触发订单状态查询 */
    private fun observeOrder(activity: Activity, orderNo: String, baseUrl: String) {
        // An activity that is not a LifecycleOwner gets no result observer; the method returns
        // before it unbinds any earlier observer.
        val owner = activity as? LifecycleOwner ?: return
        // Only one result observer is kept at a time, so the observer of an earlier payment is
        // removed before the new one is bound.
        paymentObserver?.unbindLifecycle()
        val observer = PaymentResultObserver(owner, orderNo, baseUrl)
        observer.bindLifecycle()
        paymentObserver = observer
    }

    // ==================== 二维码原生支付生命周期观察者 ====================

    /**
     * 二维码原生支付生命周期观察者
     * 功能：
     *   1. 在 Activity 销毁时自动清理定时器
     *   2. 开始轮询后每 3 秒查询一次订单状态，回到前台时立即查询
     *   3. 支付成功后推送支付成功事件并停止轮询
     */
    inner class QrCodePayLifecycleObserver : LifecycleObserver {
        /** 用于定时轮询订单支付状态的计时器（每3秒触发一次） */
        private var timer: Timer? = null
        /** 当前待轮询的订单编号 */
        private var orderNo = ""
        /** 当前关联的生命周期持有者，用于启动协程 */
        private var lifecycleOwner: LifecycleOwner? = null
        /** 当前服务端基础地址 */
        private var baseUrl = ""

        /**
         * The callbacks of this observer fire only after a caller adds it to a lifecycle, since
         * startPolling does not register it. On destroy the timer is cancelled, so its thread
         * stops firing queries for a dead owner.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            Logger.d("QrCorePayLifecycleObserver onDestroy")
            stopPolling()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            Logger.d("QrCorePayLifecycleObserver onStart")
            // A non-null timer means polling is active, so returning to the foreground queries at
            // once instead of waiting up to 3 s for the next tick.
            if (timer != null) {
                checkPayStatus()
            }
        }

        /**
         * Called from the Timer thread and from onStart. Before startPolling sets lifecycleOwner
         * the call does nothing, and launch hands the query to the owner's lifecycleScope.
         */
        fun checkPayStatus() {
            Logger.d("QrCorePayLifecycleObserver check $orderNo $lifecycleOwner")
            lifecycleOwner?.lifecycleScope?.launchSafely {
                // Reads orderNo and baseUrl as they are when the coroutine runs, so a later
                // startPolling call redirects the queries that are still pending.
                val result = queryOrderStatus(orderNo, baseUrl)
                Logger.d("QrCorePayLifecycleObserver checkQRPayStatus $result")
                // Only the first success while polling reports; overlapping queries find the timer gone.
                if (result.success && timer != null) {
                    // Unpaid results and failed queries post nothing, and polling simply continues
                    // on the next tick.
                    EventBus.getDefault().post(PayResult.success())
                    stopPolling()
                }
            }
        }

        /**
         * 查询订单支付状态
         * 通过 /order/:orderNo/status 接口获取订单状态
         *
         * @param orderNo  订单编号
         * @param baseUrl  服务端基础地址（为空时使用商品接口地址）
         * @return 订单支付状态实体
         */
        private suspend fun queryOrderStatus(orderNo: String, baseUrl: String): QRCodePayEntity {
            // The flow is the same as createOrder, but it is a GET with no parameters, and
            // QrPayStatusCallback parses the response.
            WXManager.ensureInitialized()
            val base = baseUrl.ifEmpty { goodsUrl }
            // For example, orderNo "A1" and an empty baseUrl give "{goodsUrl}/order/A1/status".
            val url = "$base/order/${orderNo}/status"
            val params = emptyMap<String, Any>()
            val request = GetRequest(RequestOptions(url, params, true, false))
            // A failure here resumes with an exception inside checkPayStatus's coroutine and does
            // not stop the timer.
            return suspendCancellableCoroutine { cont ->
                try {
                    val httpCall = request.newCall()
                    httpCall.enqueue(QrPayStatusCallback(cont, request))
                    cont.invokeOnCancellation { if (!httpCall.isCanceled) httpCall.cancel() }
                } catch (e: Exception) {
                    cont.resumeWithException(ResponseException(e.message ?: ""))
                }
            }
        }

        /**
         * 启动定时轮询（3秒后首次查询，之后每3秒查询一次支付状态，支付成功后停止）
         */
        fun startPolling(orderNo: String, lifecycleOwner: LifecycleOwner, baseUrl: String) {
            // These fields are overwritten on every call, even when a timer is already running.
            this.orderNo = orderNo
            this.lifecycleOwner = lifecycleOwner
            this.baseUrl = baseUrl
            // A second call while polling keeps the existing timer, so queries continue every 3 s
            // and do not restart or double.
            if (timer == null) {
                // With a 3000 ms delay and 3000 ms period, checks fire at 3 s, 6 s, 9 s and so on
                // after the start, on the Timer's non-daemon thread.
                timer = Timer(false).also { t ->
                    t.schedule(object : TimerTask() {
                        override fun run() {
                            checkPayStatus()
                        }
                    }, 3000, 3000)
                }
            }
        }

        /** 停止轮询，取消计时器 */
        fun stopPolling() {
            // A cancelled Timer cannot be scheduled again, so it is dropped. A null timer lets
            // startPolling create a fresh one and makes onStart and the success check skip.
            timer?.cancel()
            timer = null
        }
    }

    /**
     * 商品列表接口地址
     * 格式：{接口基础地址}/goods
     */
    val goodsUrl: String get() = "${ErrorReporter.baseUrl()}/goods"

    /**
     * 微信支付结果观察者
     * Activity 恢复时自动查询订单状态并推送结果
     *
     * @param activity  承载支付页面的生命周期持有者
     * @param orderNo   本次支付的订单编号
     * @param baseUrl   服务端基础地址
     */
    class PaymentResultObserver(
        private val activity: LifecycleOwner,
        private val orderNo: String,
        private val baseUrl: String
    ) : LifecycleObserver {
        /** Activity 是否曾转入后台（标记已离开当前页面） */
        private var isPaused = false

        /**
         * Lifecycle dispatches the missed events on addObserver, so binding to an already resumed
         * activity delivers an ON_RESUME at once.
         */
        fun bindLifecycle() {
            activity.lifecycle.addObserver(this)
        }

        fun unbindLifecycle() {
            activity.lifecycle.removeObserver(this)
        }

        /**
         * Records that the activity has left the foreground, which is what distinguishes a real
         * return from the ON_RESUME delivered at bind time.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            isPaused = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            // The ON_RESUME delivered at bind time, before any pause, is ignored; only the first
            // resume after a pause acts.
            if (isPaused) {
                // Unbinding here makes the observer one-shot: later pause and resume cycles
                // trigger no further queries, even when this one returns early.
                unbindLifecycle()
                // While WXManager reports a pending login, no status is queried and no result is
                // posted for this payment.
                if (WXManager.isLoginPending) {
                    return
                }
                // The coroutine is tied to the activity's lifecycleScope and is cancelled if the
                // activity is destroyed before the query ends.
                activity.lifecycleScope.launch {
                    // The status query runs on Dispatchers.IO, and the rest of the block resumes
                    // on the scope's dispatcher.
                    val status = withContext(Dispatchers.IO) {
                        OrderStatusChecker.queryOrderStatus(orderNo, baseUrl, "${ErrorReporter.baseUrl()}/goods")
                    }
                    // Checked again because the login flag can change while the query is in
                    // flight.
                    if (WXManager.isLoginPending) {
                        return@launch
                    }
                    WXManager.takeSession()
                    // PAID maps to success and UNPAID maps to code -2 with a cancelled message;
                    // UNKNOWN defers to PaySession.buildResult(null).
                    val result = when (status) {
                        PaymentStatus.PAID -> PayResult.success()
                        PaymentStatus.UNPAID -> PayResult(-2, "支付取消")
                        PaymentStatus.UNKNOWN -> PaySession.buildResult(null)
                    }
                    // Posted to EventBus, the same channel the QR polling uses for its success
                    // event.
                    EventBus.getDefault().post(result)
                }
            }
        }
    }
}

/** /configuration 接口回调：解析二维码支付页面配置 */
private class PayPageConfigCallback(
    private val cont: CancellableContinuation<Map<String, String>>,
    private val request: HttpRequest
) : Callback {
    /**
     * A transport failure such as a timeout or no network resumes buildPayPageJson with a
     * ResponseException that carries the IO message.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.d("networklog onFailure")
        cont.resumeWithException(ResponseException(e.message ?: ""))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call, response: Response) {
        Logger.d("networklog onResponse code: ${response.code()}")
        // The request context supplies handleError, isEncrypted and requestId for the checks
        // below.
        val context = request.context()
        Logger.d("networklog HandleResponseUtil handle code: ${response.code()}")
        // Non-2xx codes other than 500 fail with the HTTP status message. A 500 goes on because
        // its body may hold a structured error for HandleResponseUtil.
        if (!response.isSuccessful && response.code() != 500) {
            // Closed here because the body is not read on this path.
            response.close()
            cont.resumeWithException(ResponseException(response.message()))
            return
        }
        try {
            Logger.d("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
            val url = response.request().url()
            val body = response.body()?.string() ?: ""
            // The target type is Map, so isAnyType is false, and an empty body reaches the
            // ResponseException below.
            val isAnyType = Map::class == Any::class
            val result: Any?
            if (body.isEmpty() && isAnyType) {
                result = Any() as Map<String, String>
            } else {
                if (body.isEmpty()) {
                    throw ResponseException("response 数据为空")
                }
                // A 500 with a non-JSON body, or with JSON that HandleResponseUtil does not see as
                // an error response, becomes ServerErrorException with code 500.
                if (response.code() == 500) {
                    if (!JsonChecks.isJson(body) || !HandleResponseUtil.isErrorResponse(JSONObject(body))) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    HandleResponseUtil.handleResponse(body, context.handleError, url)
                } else if (JsonChecks.isJson(body)) {
                    // On a 2xx, only JSON bodies go through handleResponse with the request's
                    // handleError setting; other bodies skip it.
                    HandleResponseUtil.handleResponse(body, context.handleError, url)
                }
                // Encrypted responses carry "sign" and "data". The signature is checked against
                // the encrypted data before decryption, and the decrypted qzRequestId must equal
                // this request's requestId, which ties the reply to this call.
                if (context.isEncrypted) {
                    val json = JSONObject(body)
                    val sign = json.optString("sign")
                    val securityData = json.optString("data")
                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                    if (decrypted.optString("qzRequestId") != context.requestId) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val data = decrypted.optString("data")
                    result = if (Map::class == List::class) {
                        val elementType = typeOf<Map<String, String>?>().arguments.first().type
                        if (elementType == null) {
                            null
                        } else {
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(data)
                        }
                    } else {
                        // The decrypted inner "data" string is parsed into a Map, and a null parse
                        // becomes JsonParseException.
                        MoshiHolder.moshi.adapter(Map::class.java).fromJson(data)
                    }
                    if (result == null) {
                        throw JsonParseException("moshi fromJson return null json: $data")
                    }
                } else {
                    val kClass = Map::class
                    if (kClass == Any::class) {
                        result = Any() as Map<String, String>
                    } else if (kClass == List::class) {
                        if (body.isEmpty() || body == "{}") {
                            val elementType = typeOf<Map<String, String>>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            result = MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson("[]")
                                ?: throw JsonParseException("moshi fromJson return null json: []")
                        } else {
                            val arrayDataString = if (JsonChecks.isJson(body)) JSONObject(body).optString("data") else body
                            val elementType = typeOf<Map<String, String>>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            result = MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(arrayDataString)
                                ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                        }
                    } else {
                        val adapter = MoshiHolder.moshi.adapter(Map::class.java)
                        val json = JSONObject(body)
                        // Unwraps a non-null "data" field, or uses the whole body if there is
                        // none. For {"data":{"gammaTitle":"T"}}, optString returns the inner
                        // object's JSON text, which parses to gammaTitle=T.
                        val content = if (!json.isNull("data")) json.optString("data") else body
                        result = if (Map::class.java == String::class.java) {
                            content as Map<String, String>
                        } else {
                            adapter.fromJson(content) ?: throw JsonParseException("moshi fromJson return null content: $body")
                        }
                    }
                }
                Logger.d("okhttp result :$result")
            }
            // The unchecked cast is what lets the Moshi Map result resume the Map<String, String>
            // continuation.
            cont.resume(result as Map<String, String>)
        } catch (e: Exception) {
            // Every parse, check or server error is reported through ErrorReporter after mapping,
            // then passed on to the waiting coroutine.
            ErrorReporter.report(ExceptionMapper.map(e))
            cont.resumeWithException(e)
        }
    }
}

/** /order 接口回调：解析支付参数 */
private class WXPayOrderCallback(
    private val cont: CancellableContinuation<WXPayEntity>,
    private val request: HttpRequest
) : Callback {
    /**
     * A transport failure makes createOrder throw ResponseException, and payWithWeChat or
     * startNativePay stops before any later step.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.d("networklog onFailure")
        cont.resumeWithException(ResponseException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("networklog onResponse code: ${response.code()}")
        val context = request.context()
        Logger.d("networklog HandleResponseUtil handle code: ${response.code()}")
        // The status rules are the same as for the config call: only 2xx or a 500 with a body
        // recognized as an error goes on to parsing.
        if (!response.isSuccessful && response.code() != 500) {
            response.close()
            cont.resumeWithException(ResponseException(response.message()))
            return
        }
        try {
            Logger.d("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
            val url = response.request().url()
            val body = response.body()?.string() ?: ""
            val isAnyType = WXPayEntity::class == Any::class
            val result: Any?
            if (body.isEmpty() && isAnyType) {
                result = Any() as WXPayEntity
            } else {
                if (body.isEmpty()) {
                    throw ResponseException("response 数据为空")
                }
                if (response.code() == 500) {
                    if (!JsonChecks.isJson(body) || !HandleResponseUtil.isErrorResponse(JSONObject(body))) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    HandleResponseUtil.handleResponse(body, context.handleError, url)
                } else if (JsonChecks.isJson(body)) {
                    HandleResponseUtil.handleResponse(body, context.handleError, url)
                }
                // A signed payload whose requestId does not match is rejected before its order
                // fields reach WXManager.pay.
                if (context.isEncrypted) {
                    val json = JSONObject(body)
                    val sign = json.optString("sign")
                    val securityData = json.optString("data")
                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                    if (decrypted.optString("qzRequestId") != context.requestId) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val data = decrypted.optString("data")
                    result = if (WXPayEntity::class == List::class) {
                        val elementType = typeOf<WXPayEntity?>().arguments.first().type
                        if (elementType == null) {
                            null
                        } else {
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(data)
                        }
                    } else {
                        // The decrypted inner data is parsed straight into WXPayEntity.
                        MoshiHolder.moshi.adapter(WXPayEntity::class.java).fromJson(data)
                    }
                    if (result == null) {
                        throw JsonParseException("moshi fromJson return null json: $data")
                    }
                } else {
                    val kClass = WXPayEntity::class
                    if (kClass == Any::class) {
                        result = Any() as WXPayEntity
                    } else if (kClass == List::class) {
                        if (body.isEmpty() || body == "{}") {
                            val elementType = typeOf<WXPayEntity>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            result = MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson("[]")
                                ?: throw JsonParseException("moshi fromJson return null json: []")
                        } else {
                            val arrayDataString = if (JsonChecks.isJson(body)) JSONObject(body).optString("data") else body
                            val elementType = typeOf<WXPayEntity>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            result = MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(arrayDataString)
                                ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                        }
                    } else {
                        val adapter = MoshiHolder.moshi.adapter(WXPayEntity::class.java)
                        val json = JSONObject(body)
                        // A plain JSON response is parsed from its "data" field when present,
                        // otherwise from the whole body, into the pay parameters.
                        val content = if (!json.isNull("data")) json.optString("data") else body
                        result = if (WXPayEntity::class.java == String::class.java) {
                            content as WXPayEntity
                        } else {
                            adapter.fromJson(content) ?: throw JsonParseException("moshi fromJson return null content: $body")
                        }
                    }
                }
                Logger.d("okhttp result :$result")
            }
            // Resumes createOrder with the parsed order.
            cont.resume(result as WXPayEntity)
        } catch (e: Exception) {
            ErrorReporter.report(ExceptionMapper.map(e))
            // The exception goes on to the createOrder caller after it is reported.
            cont.resumeWithException(e)
        }
    }
}

/** /order/:orderNo/status 接口回调：解析订单支付状态 */
private class QrPayStatusCallback(
    private val cont: CancellableContinuation<QRCodePayEntity>,
    private val request: HttpRequest
) : Callback {
    /**
     * A transport failure fails only this poll, and the timer in QrCodePayLifecycleObserver keeps
     * scheduling further checks.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.d("networklog onFailure")
        cont.resumeWithException(ResponseException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d("networklog onResponse code: ${response.code()}")
        val context = request.context()
        Logger.d("networklog HandleResponseUtil handle code: ${response.code()}")
        // A rejected status code fails only this poll; polling continues.
        if (!response.isSuccessful && response.code() != 500) {
            response.close()
            cont.resumeWithException(ResponseException(response.message()))
            return
        }
        try {
            Logger.d("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
            val url = response.request().url()
            val body = response.body()?.string() ?: ""
            val isAnyType = QRCodePayEntity::class == Any::class
            val result: Any?
            if (body.isEmpty() && isAnyType) {
                result = Any() as QRCodePayEntity
            } else {
                if (body.isEmpty()) {
                    throw ResponseException("response 数据为空")
                }
                if (response.code() == 500) {
                    if (!JsonChecks.isJson(body) || !HandleResponseUtil.isErrorResponse(JSONObject(body))) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    HandleResponseUtil.handleResponse(body, context.handleError, url)
                } else if (JsonChecks.isJson(body)) {
                    HandleResponseUtil.handleResponse(body, context.handleError, url)
                }
                // Encrypted status replies pass the same signature and requestId checks before
                // their result is trusted for the success event.
                if (context.isEncrypted) {
                    val json = JSONObject(body)
                    val sign = json.optString("sign")
                    val securityData = json.optString("data")
                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                    if (decrypted.optString("qzRequestId") != context.requestId) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val data = decrypted.optString("data")
                    result = if (QRCodePayEntity::class == List::class) {
                        val elementType = typeOf<QRCodePayEntity?>().arguments.first().type
                        if (elementType == null) {
                            null
                        } else {
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(data)
                        }
                    } else {
                        MoshiHolder.moshi.adapter(QRCodePayEntity::class.java).fromJson(data)
                    }
                    if (result == null) {
                        throw JsonParseException("moshi fromJson return null json: $data")
                    }
                } else {
                    val kClass = QRCodePayEntity::class
                    if (kClass == Any::class) {
                        result = Any() as QRCodePayEntity
                    } else if (kClass == List::class) {
                        if (body.isEmpty() || body == "{}") {
                            val elementType = typeOf<QRCodePayEntity>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            result = MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson("[]")
                                ?: throw JsonParseException("moshi fromJson return null json: []")
                        } else {
                            val arrayDataString = if (JsonChecks.isJson(body)) JSONObject(body).optString("data") else body
                            val elementType = typeOf<QRCodePayEntity>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else String::class.java
                            result = MoshiHolder.moshi.adapter<Any>(Types.newParameterizedType(List::class.java, elementClass)).fromJson(arrayDataString)
                                ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                        }
                    } else {
                        val adapter = MoshiHolder.moshi.adapter(QRCodePayEntity::class.java)
                        val json = JSONObject(body)
                        // The status entity comes from the "data" field when present, otherwise
                        // from the whole body. checkPayStatus reads only its success flag.
                        val content = if (!json.isNull("data")) json.optString("data") else body
                        result = if (QRCodePayEntity::class.java == String::class.java) {
                            content as QRCodePayEntity
                        } else {
                            adapter.fromJson(content) ?: throw JsonParseException("moshi fromJson return null content: $body")
                        }
                    }
                }
                Logger.d("okhttp result :$result")
            }
            // Resumes queryOrderStatus with the parsed status entity.
            cont.resume(result as QRCodePayEntity)
        } catch (e: Exception) {
            ErrorReporter.report(ExceptionMapper.map(e))
            // The exception reaches checkPayStatus's coroutine, and no success event is posted for
            // this poll.
            cont.resumeWithException(e)
        }
    }
}
