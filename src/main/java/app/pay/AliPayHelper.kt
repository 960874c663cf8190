/*
 * Runs an Alipay payment against the app's own backend. pay first calls createPayOrder to get
 * order info from the server. It hands that info to the Alipay SDK on an IO thread and turns a
 * user cancel into a cancelled result. Only when the SDK reports success does it confirm the order
 * through queryOrderStatus. Both network methods wrap an OkHttp enqueue in a cancellable coroutine
 * and share one response pipeline: accept 2xx or 500, check error JSON, optionally verify and
 * decrypt, then parse with Moshi. The Activity passed in is what PayTask is built with.
 */
package app.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.dorrerix.alipay.entity.AliPayEntity
import com.dorrerix.security.SecurityUtil
import util.MoshiHolder
import kotlinx.coroutines.Dispatchers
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
import payment.PayResult
import request.GetRequest
import request.PostRequest
import request.RequestOptions
import app.retry.Retry
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 支付宝总SDK使用
 * 对接自己的业务接口，实现支付功能
 */
class AliPayHelper(private val activity: Activity) {

    /**
     * Used only as the code on the error that pay returns when the backend never confirms a
     * successful SDK payment.
     */
    private val resultCode = "1000"

    // 默认的商品接口地址
    fun getGoodsUrl() = ErrorReporter.baseUrl() + "/goods"

    /**
     * 创建支付宝支付订单
     */
    suspend fun createPayOrder(
        orderNo: String, payChannel: String, baseUrl: String
    ): AliPayEntity {
        val goodsUrl = if (baseUrl.isEmpty()) {
            getGoodsUrl()
        } else {
            baseUrl
        }
        val url = "$goodsUrl/order"
        // Suspends until exactly one path resumes the continuation: onFailure, the success or
        // error branch of onResponse, or the outer catch.
        return suspendCancellableCoroutine { continuation ->
            val request = PostRequest(
                RequestOptions(url, mapOf("orderNo" to orderNo, "payChannel" to payChannel), true, false)
            )

            try {
                // Creating and enqueuing the call sit inside the try, so an exception while
                // building the request resumes the caller with a ResponseException instead of
                // escaping the coroutine builder.
                val call = request.newCall()
                call.enqueue(
                    object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Logger.log("networklog onFailure")
                            continuation.resumeWithException(
                                ResponseException(e.message ?: "")
                            )
                        }

                        override fun onResponse(call: Call, response: Response) {
                            Logger.log("networklog onResponse code: ${response.code()}")
                            val requestContext = request.context()
                            Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                            // A 500 is let through on purpose so a structured error body can reach
                            // checkResponse. Any other non-2xx status resumes with a
                            // ResponseException carrying the HTTP message.
                            if (response.isSuccessful || response.code()==500) {
                                try {
                                    Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}");
                                    // 成功获取响应后的处理
                                    val url = response.request().url()
                                    // The body stream can be read only once, so it is read here
                                    // into a string and reused for every check below. A null or
                                    // empty body is rejected at once.
                                    val body = response.body()?.string() ?: ""
                                    if (body.isEmpty()) {
                                        throw ResponseException("response 数据为空")
                                    }
                                    if (response.code() == 500) {
                                        // A 500 whose body is not JSON, or is JSON that
                                        // isErrorResponse does not accept, becomes a generic 500
                                        // ServerErrorException. Otherwise the body goes to
                                        // checkResponse with the request's handleError flag.
                                        if (!JsonChecks.isJson(body) || !HandleResponseUtil.isErrorResponse(JSONObject(body))) {
                                            throw ServerErrorException("服务器错误", 500)
                                        }
                                        HandleResponseUtil.handleResponse(body, requestContext.handleError, url)
                                    } else if (JsonChecks.isJson(body)) {
                                        HandleResponseUtil.handleResponse(body, requestContext.handleError, url)
                                    }
                                    val entity: AliPayEntity
                                    // Three checks run in order: the signature over the "data"
                                    // string is verified, the decrypted payload's qzRequestId must
                                    // equal this request's id, and only then is the inner "data"
                                    // parsed. A failure at either check becomes a 500
                                    // ServerErrorException.
                                    if (requestContext.isEncrypted) {
                                        // 加密响应：先验签，再解密并核对请求id
                                        val json = JSONObject(body)
                                        val sign = json.optString("sign")
                                        val securityData = json.optString("data")
                                        if (!SecurityUtil.verifySignature(securityData, sign)) {
                                            throw ServerErrorException("服务器错误", 500)
                                        }
                                        val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                        if (decrypted.optString("qzRequestId") != requestContext.requestId) {
                                            throw ServerErrorException("服务器错误", 500)
                                        }
                                        val data = decrypted.optString("data")
                                        entity = MoshiHolder.moshi.adapter(AliPayEntity::class.java).fromJson(data)
                                            ?: throw JsonParseException("moshi fromJson return null json: $data")
                                    } else {
                                        val adapter = MoshiHolder.moshi.adapter(AliPayEntity::class.java)
                                        val json = JSONObject(body)
                                        // For a plain response, a non-null "data" field is parsed
                                        // on its own; otherwise the whole body is parsed. E.g.
                                        // {"data":{"orderInfo":"x"}} parses {"orderInfo":"x"},
                                        // while {"orderInfo":"x"} with no data key is parsed as
                                        // is.
                                        val content = if (!json.isNull("data")) json.optString("data") else body
                                        entity = adapter.fromJson(content)
                                            ?: throw JsonParseException("moshi fromJson return null content: $body")
                                    }
                                    Logger.log("okhttp result :$entity")
                                    continuation.resume(entity)
                                } catch (e: Exception) {
                                    // Every failure inside the pipeline is mapped and reported
                                    // once here, then rethrown to the suspended caller unchanged.
                                    ErrorReporter.report(ExceptionMapper.map(e))
                                    continuation.resumeWithException(e)
                                }
                            } else {
                                continuation.resumeWithException(
                                    ResponseException(
                                        response.message()
                                    )
                                )
                            }
                        }
                    }
                )
                // Registered after enqueue, so cancelling the coroutine cancels the in-flight
                // OkHttp call. A callback that arrives after cancellation resumes a cancelled
                // continuation, which kotlinx ignores.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                continuation.resumeWithException(ResponseException(e.message ?: ""))
            }
        }
    }
    /**
     * 查询订单支付状态
     */
    suspend fun queryOrderStatus(orderNo: String, baseUrl: String): Boolean {
        // Same root fallback as createPayOrder; the status path is built as
        // "<root>/order/<orderNo>/status".
        val goodsUrl = if (baseUrl.isEmpty()) getGoodsUrl() else baseUrl
        // The request and Call are built inside the block, so each time Retry.retry runs the block
        // it sends a fresh HTTP request.
        return Retry.retry {
            val request = GetRequest(RequestOptions(
                "$goodsUrl/order/$orderNo/status",
                emptyMap(),
                false,
                false
            ))
            // Uses the same pipeline as createPayOrder, but parses the result into an untyped Map
            // instead of AliPayEntity.
            val status = suspendCancellableCoroutine<Map<*, *>> { continuation ->
                try {
                    val call = request.newCall()
                    call.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Logger.log("networklog onFailure")
                            continuation.resumeWithException(ResponseException(e.message ?: ""))
                        }
                        override fun onResponse(call: Call, response: Response) {
                            Logger.log("networklog onResponse code: ${response.code()}")
                            val requestContext = request.context()
                            Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                            if (response.isSuccessful || response.code() == 500) {
                                try {
                                    Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                                    val url = response.request().url()
                                    val body = response.body()?.string() ?: ""
                                    if (body.isEmpty()) {
                                        throw ResponseException("response 数据为空")
                                    }
                                    if (response.code() == 500) {
                                        if (!JsonChecks.isJson(body) || !HandleResponseUtil.isErrorResponse(JSONObject(body))) {
                                            throw ServerErrorException("服务器错误", 500)
                                        }
                                        HandleResponseUtil.handleResponse(body, requestContext.handleError, url)
                                    } else if (JsonChecks.isJson(body)) {
                                        HandleResponseUtil.handleResponse(body, requestContext.handleError, url)
                                    }
                                    val statusMap: Map<*, *>
                                    if (requestContext.isEncrypted) {
                                        // 加密响应：先验签，再解密并核对请求id
                                        val json = JSONObject(body)
                                        val sign = json.optString("sign")
                                        val securityData = json.optString("data")
                                        if (!SecurityUtil.verifySignature(securityData, sign)) {
                                            throw ServerErrorException("服务器错误", 500)
                                        }
                                        val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                        if (decrypted.optString("qzRequestId") != requestContext.requestId) {
                                            throw ServerErrorException("服务器错误", 500)
                                        }
                                        val data = decrypted.optString("data")
                                        statusMap = MoshiHolder.moshi.adapter(Map::class.java).fromJson(data)
                                            ?: throw JsonParseException("moshi fromJson return null json: $data")
                                    } else {
                                        val adapter = MoshiHolder.moshi.adapter(Map::class.java)
                                        val json = JSONObject(body)
                                        val content = if (!json.isNull("data")) json.optString("data") else body
                                        statusMap = adapter.fromJson(content)
                                            ?: throw JsonParseException("moshi fromJson return null content: $body")
                                    }
                                    Logger.log("okhttp result :$statusMap")
                                    continuation.resume(statusMap)
                                } catch (e: Exception) {
                                    ErrorReporter.report(ExceptionMapper.map(e))
                                    continuation.resumeWithException(e)
                                }
                            } else {
                                continuation.resumeWithException(ResponseException(response.message()))
                            }
                        }
                    })
                    continuation.invokeOnCancellation {
                        if (!call.isCanceled) call.cancel()
                    }
                } catch (e: Exception) {
                    continuation.resumeWithException(ResponseException(e.message ?: ""))
                }
            }
            // The block yields true only when "success" holds a Boolean true. A missing key, a
            // null, or a non-Boolean value such as the string "true" yields false.
            status["success"] as? Boolean ?: false
        }
    }

    /**
     * 协程形式 支付宝支付
     */
    suspend fun pay(orderNo: String, baseUrl: String): PayResult {
        // The channel is always "alipay_app"; createPayOrder throws on any network or parse
        // failure, so the SDK is never called without order info.
        val payInfo = createPayOrder(orderNo, "alipay_app", baseUrl)
        // payV2 blocks until the user leaves the Alipay flow, so it runs on Dispatchers.IO and the
        // caller's dispatcher stays free.
        val resultMap = withContext(Dispatchers.IO) {
            PayTask(activity).payV2(payInfo.orderInfo, true)
        }
        // Cancellation is mapped before the success check, so a 6001 status is returned as a
        // cancelled result and never reaches the status query.
        val result = mapCancelledResult(PayResult(resultMap))
        // 未成功：直接返回
        if (!result.isSuccess) return result
        // 支付成功：查询订单状态
        val paid = queryOrderStatus(orderNo, baseUrl)
        // Confirmation from the backend is required. An SDK success that the server does not
        // confirm as paid becomes an error with resultCode.
        return if (paid) result
            else PayResult.error("支付状态更新超时，请稍后确认", resultCode)
    }


    // 支付宝用户取消的错误码是6001，转换为取消结果
    fun mapCancelledResult(payResult: PayResult): PayResult {
        // Only the exact status string "6001" is converted, and the SDK memo is kept. Every other
        // result passes through unchanged.
        if (payResult.resultStatus == "6001") {
            return PayResult.cancelled(payResult.memo)
        }
        return payResult
    }

}
