/*
 * Talks to a payment backend over HTTP for Google Play billing orders: it creates an order,
 * confirms a purchase token, and recovers purchases that were not confirmed. Each of the three
 * suspend methods builds a parameter map, wraps it in a PostRequest and enqueues the OkHttp call.
 * It then bridges the callback into the coroutine with suspendCancellableCoroutine, resuming once
 * with a Map or an exception. The response pipeline is the same in all three: accept the status,
 * pass JSON to HandleResponseUtil, then either verify and decrypt the reply or unwrap its "data"
 * field, and parse it with Moshi. Cancelling the coroutine cancels the OkHttp call.
 */
package app.billing3

import app.billing2.ActiveSubscription
import app.billing2.GoogleBillingPaymentParams
import app.billing2.PurchaseItem
import app.billing2.PurchaseResultMapper
import app.billing2.SubscriptionJson
import request.PostRequest
import request.RequestOptions
import util.MoshiHolder
import logging.Logger
import network.ErrorReporter
import network.ExceptionMapper
import network.HandleResponseUtil
import network.JsonChecks
import network.JsonParseException
import network.ResponseException
import network.ServerErrorException
import app.prefs.AppSettings
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so each call builds its own request and callback, and concurrent calls share
 * nothing except the singletons they reach, such as AppSettings, MoshiHolder and ErrorReporter.
 */
class GooglePayOrderApi {
    /**
     * Gives the host-name infix read by confirmOrder and recoverOrders, so both move between hosts
     * when AppSettings.instance.isHostDebug() changes. The value is "-d" in debug-host mode and is
     * appended to nothing otherwise. It is read on every call, not cached, so a settings change
     * applies to the next request.
     */
    fun debugSuffix(): String {
        return if (AppSettings.instance.isHostDebug()) {
            "-d"
        } else {
            ""
        }
    }

    /**
     * Creates the server-side order for these purchases and maps the reply through
     * GoogleBillingPaymentParams.fromMap. Suspends until the call finishes. Failures arrive as
     * ResponseException, ServerErrorException, JsonParseException or JSONException.
     */
    suspend fun createOrder(
        merchantOrderNo: String,
        payQztHost: String,
        purchases: List<ActiveSubscription>
    ): GoogleBillingPaymentParams {
        val host = payQztHost.ifEmpty { "${ErrorReporter.baseUrl()}/goods" }.trimEnd('/')

        val url = "$host/order"
        // Sent as the POST parameters; payChannel is fixed, and orderExtra carries the purchases
        // serialised by SubscriptionJson.subscriptionsToJson.
        val params = HashMap<String, Any>()
        params["orderNo"] = merchantOrderNo
        params["payChannel"] = "google"
        params["orderExtra"] = SubscriptionJson.subscriptionsToJson(purchases)
        // The PostRequest is built before suspending, so the callback can read request.context()
        // for the reply checks below.
        val request = PostRequest(RequestOptions(url, params, false, false))
        // The continuation is resumed exactly once on each path: by onFailure, by the status
        // check, by the success or catch branches in onResponse, or by the outer catch. The
        // resulting Map is then passed to GoogleBillingPaymentParams.fromMap, which is what the
        // caller receives.
        return suspendCancellableCoroutine<Map<String, Any?>> { cont ->
            try {
                // Created inside the try so that a failure while building or enqueueing the call
                // reaches the outer catch and becomes a ResponseException rather than escaping the
                // coroutine block.
                val newCall = request.newCall()
                // enqueue returns at once, and OkHttp runs the callbacks on its own dispatcher
                // threads, so nothing below runs on the caller's thread.
                newCall.enqueue(object : Callback {
                    // Connection errors, timeouts and OkHttp-side cancellation all arrive here.
                    // They are wrapped in ResponseException with the IOException message, or an
                    // empty message when it has none. If the coroutine was already cancelled,
                    // kotlinx.coroutines ignores this resume.
                    override fun onFailure(call: Call, e: IOException) {
                        Logger.log("networklog onFailure")
                        val exception = ResponseException(e.message ?: "")
                        cont.resumeWithException(exception)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Logger.log("networklog onResponse code: ${response.code()}")

                        // The request context carries handleError, isEncrypted and requestId,
                        // which drive the reporting, decryption and request-id checks below.
                        val context = request.context()
                        Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                        // Only 2xx and 500 replies go on to body parsing. Any other code, e.g. 404
                        // or 502, fails at once with ResponseException(response.message()) and is
                        // not passed to ErrorReporter, because it bypasses the catch below.
                        if (!(response.isSuccessful || response.code() == 500)) {
                            cont.resumeWithException(ResponseException(response.message()))
                            return
                        }

                        // Every parse and validation step below sits in this try, so any thrown
                        // exception is reported and then handed to the caller in the single catch.
                        try {
                            // Interpolating response.body() logs the ResponseBody object, not its
                            // text, so the stream is still unread when string() is called.
                            Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                            // This local shadows the outer PostRequest; it is the OkHttp request
                            // that produced this response, and only its URL is used, for
                            // HandleResponseUtil.
                            val request = response.request()
                            val requestUrl = request.url()

                            // string() consumes the body stream, so the body text is read only
                            // this once and reused for every check. A missing body becomes an
                            // empty string.
                            val body = response.body()?.string() ?: ""
                            val result: Any?
                            if (body.isEmpty() && Map::class == Any::class) {
                                result = Any() as Map<String, Any?>
                            } else if (body.isEmpty()) {
                                // An empty body, from either a 2xx or a 500 reply, ends here with
                                // a ResponseException that the catch reports and passes to the
                                // caller.
                                throw ResponseException("response 数据为空")
                            } else {
                                // A 500 reply is only processed further when its body is JSON and
                                // HandleResponseUtil.isErrorResponse accepts the parsed object.
                                // Otherwise it becomes ServerErrorException with code 500. If
                                // handleResponse then returns without throwing, decoding continues
                                // below as for a 2xx reply.
                                if (response.code() == 500) {
                                    if (!JsonChecks.isJson(body)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val jsonObject = JSONObject(body)
                                    if (!HandleResponseUtil.isErrorResponse(jsonObject)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val shouldReport = context.handleError
                                    HandleResponseUtil.handleResponse(
                                        body,
                                        shouldReport,
                                        requestUrl
                                    )
                                } else if (JsonChecks.isJson(body)) {
                                    val shouldReport = context.handleError
                                    HandleResponseUtil.handleResponse(
                                        body,
                                        shouldReport,
                                        requestUrl
                                    )
                                }

                                // Encrypted replies are expected as {"sign": ..., "data": ...}.
                                // The signature is checked against the still-encrypted data, the
                                // data is decrypted, the decrypted object must echo this request's
                                // qzRequestId, and only then is its inner "data" parsed.
                                val isEncrypted = context.isEncrypted
                                if (isEncrypted) {
                                    val jo = JSONObject(body)
                                    val signature = jo.optString("sign")
                                    val data = jo.optString("data")
                                    // optString returns an empty string for a missing key, so a
                                    // reply lacking sign or data still reaches verifySignature.
                                    // Any reply that fails verification is treated as a 500 server
                                    // error, and decryption is not attempted.
                                    val pass = SecurityUtil.verifySignature(data, signature)
                                    if (!pass) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val str = SecurityUtil.decryptString(data)
                                    val info = JSONObject(str)
                                    val respRequestId = info.optString("qzRequestId")
                                    // A reply whose decrypted qzRequestId differs from the id in
                                    // this request's context is rejected as a server error, which
                                    // ties each accepted reply to the request that asked for it.
                                    if (respRequestId != context.requestId) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val json = info.optString("data")
                                    val r: Any?
                                    if (Map::class == List::class) {

                                        val type = typeOf<Map<String, Any?>?>().arguments.first().type

                                        if (type == null) {
                                            r = null
                                        } else {
                                            val c = if (type.toString() != String::class.qualifiedName) {
                                                @Suppress("UNCHECKED_CAST")
                                                Class.forName(type.toString()) as Class<Any?>
                                            } else {
                                                String::class.java
                                            }

                                            val listType = Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                        }
                                    } else {
                                        // Moshi parses the decrypted payload as an untyped Map;
                                        // JSON objects become maps, and numbers become Double
                                        // values, e.g. {"amount":5} gives amount = 5.0.
                                        val adapter = MoshiHolder.moshi.adapter(Map::class.java)
                                        r = adapter.fromJson(json)
                                    }
                                    // fromJson returns null for the literal JSON null, e.g. a
                                    // decrypted "data" of null; that case fails with
                                    // JsonParseException carrying the offending text.
                                    if (r == null) {
                                        throw JsonParseException("moshi fromJson return null json: $json")
                                    }
                                    result = r
                                } else {
                                    val r: Any?
                                    if (Map::class == Any::class) {
                                        result = Any() as Map<String, Any?>
                                    } else if (Map::class == List::class) {
                                        val json: String
                                        if (body.isEmpty() || body == "{}") {
                                            json = "[]"

                                            val type =
                                                typeOf<Map<String, Any?>>().arguments.first().type
                                                    ?: throw JsonParseException("typeOf return null")

                                            val c =
                                                if (type.toString() != String::class.qualifiedName) {
                                                    @Suppress("UNCHECKED_CAST")
                                                    Class.forName(type.toString()) as Class<Any?>
                                                } else {
                                                    String::class.java
                                                }

                                            val listType =
                                                Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                            if (r == null) {
                                                throw JsonParseException("moshi fromJson return null json: $json")
                                            }
                                            result = r
                                        } else {
                                            json = if (JsonChecks.isJson(body)) {
                                                val jo = JSONObject(body)
                                                jo.optString("data")
                                            } else {
                                                body
                                            }

                                            val type =
                                                typeOf<Map<String, Any?>>().arguments.first().type
                                                    ?: throw JsonParseException("typeOf return null")

                                            val c =
                                                if (type.toString() != String::class.qualifiedName) {
                                                    @Suppress("UNCHECKED_CAST")
                                                    Class.forName(type.toString()) as Class<Any?>
                                                } else {
                                                    String::class.java
                                                }

                                            val listType =
                                                Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                            if (r == null) {
                                                throw JsonParseException("moshi fromJson return null json: $json")
                                            }
                                            result = r
                                        }
                                    } else {
                                        //body是json格式的情况
                                        val adapter =
                                            MoshiHolder.moshi.adapter(Map::class.java)
                                        // JSONObject throws JSONException when the body is not a
                                        // JSON object, e.g. a plain-text 2xx reply, and that
                                        // exception goes to the catch below.
                                        val jo = JSONObject(body)
                                        // When the top-level "data" key is missing or JSON null,
                                        // the whole body is parsed; otherwise only the data field
                                        // is. For example, {"code":0,"data":{"orderId":"a1"}}
                                        // yields {orderId=a1}, while {"code":0} yields {code=0.0}.
                                        val json = if (jo.isNull("data")) {
                                            body
                                        } else {
                                            // optString renders a nested object back to JSON text,
                                            // and returns a string value as-is, so data can be
                                            // either an object or a string holding JSON. A data
                                            // value of 5 gives "5", which the Map adapter rejects
                                            // with a Moshi exception.
                                            jo.optString("data")
                                        }
                                        r = if (Map::class == String::class) {
                                            json
                                        } else {
                                            adapter.fromJson(json)
                                        }
                                        // Reached with null when the parsed text is the JSON null
                                        // literal; the message includes the whole body rather than
                                        // the extracted field.
                                        if (r == null) {
                                            throw JsonParseException("moshi fromJson return null content: $body")
                                        }

                                        result = r
                                    }
                                }
                                // Logs the parsed map, which for encrypted replies is the
                                // decrypted payload.
                                Logger.log("okhttp result :$result")
                            }

                            // The reachable parse paths above produce their result through the Map
                            // adapter, and this cast is what gives the continuation its
                            // Map<String, Any?> type.
                            @Suppress("UNCHECKED_CAST")
                            cont.resume(result as Map<String, Any?>)
                        } catch (e: Exception) {
                            // The reporter receives the exception after ExceptionMapper.map, but
                            // the caller receives the original exception e unchanged, e.g. a
                            // JSONException stays a JSONException.
                            ErrorReporter.report(ExceptionMapper.map(e))
                            cont.resumeWithException(e)
                        }
                    }
                })
                // Registered after enqueue: cancelling the coroutine cancels the OkHttp call,
                // which then reports through onFailure. The isCanceled check avoids cancelling a
                // call twice.
                cont.invokeOnCancellation { if (!newCall.isCanceled) newCall.cancel() }
            } catch (e: Exception) {
                // Covers exceptions thrown while creating or enqueueing the call, before any
                // callback exists, and always wraps them in ResponseException.
                val exception = ResponseException(e.message ?: "")
                cont.resumeWithException(exception)
            }
        }
            .let { GoogleBillingPaymentParams.fromMap(it) }
    }

    /**
     * Posts the order number, product type and purchase token to the confirm endpoint, and
     * suspends until the reply has passed the same checks as createOrder. The parsed map is
     * discarded, so completing without an exception is the only success signal, and any failure
     * surfaces as the exception thrown.
     */
    suspend fun confirmOrder(merchantOrderNo: String, productType: String, purchaseToken: String) {
        // The host name changes with debugSuffix, so debug-host mode sends confirmations to the
        // host with the "-d" infix.
        val host = "https://wallet${debugSuffix()}.payments.example"

        val url = "$host/pay/google/confirm"
        val params = HashMap<String, Any>()
        params["orderNo"] = merchantOrderNo
        params["productType"] = productType
        params["purchaseToken"] = purchaseToken

        // The two boolean flags match those used by createOrder and recoverOrders.
        val request = PostRequest(RequestOptions(url, params, false, false))
        // The resumed Map is dropped; the call only waits for the reply and rethrows its failure.
        suspendCancellableCoroutine<Map<String, Any?>> { cont ->
            try {
                val newCall = request.newCall()
                newCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Logger.log("networklog onFailure")
                        val exception = ResponseException(e.message ?: "")
                        // An IOException here means the purchase token may not have reached the
                        // server; the caller sees only a ResponseException with its message.
                        cont.resumeWithException(exception)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Logger.log("networklog onResponse code: ${response.code()}")

                        val context = request.context()
                        Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                        // For example, a 401 reply resumes with
                        // ResponseException(response.message()) and is not reported through
                        // ErrorReporter, unlike failures inside the try below.
                        if (!(response.isSuccessful || response.code() == 500)) {
                            cont.resumeWithException(ResponseException(response.message()))
                            return
                        }

                        try {
                            Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                            val request = response.request()
                            val requestUrl = request.url()

                            // The body is consumed here once; every branch below reuses this
                            // string.
                            val body = response.body()?.string() ?: ""
                            val result: Any?
                            if (body.isEmpty() && Map::class == Any::class) {
                                result = Any() as Map<String, Any?>
                            } else if (body.isEmpty()) {
                                throw ResponseException("response 数据为空")
                            } else {
                                // A 500 confirm reply is accepted only as a recognised error
                                // object, and plain-text 500 pages become ServerErrorException
                                // with code 500.
                                if (response.code() == 500) {
                                    if (!JsonChecks.isJson(body)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val jsonObject = JSONObject(body)
                                    if (!HandleResponseUtil.isErrorResponse(jsonObject)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val shouldReport = context.handleError
                                    HandleResponseUtil.handleResponse(
                                        body,
                                        shouldReport,
                                        requestUrl
                                    )
                                } else if (JsonChecks.isJson(body)) {
                                    val shouldReport = context.handleError
                                    HandleResponseUtil.handleResponse(
                                        body,
                                        shouldReport,
                                        requestUrl
                                    )
                                }

                                val isEncrypted = context.isEncrypted
                                if (isEncrypted) {
                                    val jo = JSONObject(body)
                                    val signature = jo.optString("sign")
                                    val data = jo.optString("data")
                                    // Verification uses the raw data field, before decryption; any
                                    // mismatch ends the confirmation with a server error.
                                    val pass = SecurityUtil.verifySignature(data, signature)
                                    if (!pass) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val str = SecurityUtil.decryptString(data)
                                    val info = JSONObject(str)
                                    val respRequestId = info.optString("qzRequestId")
                                    // A decrypted reply carrying another request's id is refused,
                                    // so a confirmation cannot succeed on a reply meant for a
                                    // different call.
                                    if (respRequestId != context.requestId) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val json = info.optString("data")
                                    val r: Any?
                                    if (Map::class == List::class) {

                                        val type = typeOf<Map<String, Any?>?>().arguments.first().type

                                        if (type == null) {
                                            r = null
                                        } else {
                                            val c = if (type.toString() != String::class.qualifiedName) {
                                                @Suppress("UNCHECKED_CAST")
                                                Class.forName(type.toString()) as Class<Any?>
                                            } else {
                                                String::class.java
                                            }

                                            val listType = Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                        }
                                    } else {
                                        val adapter = MoshiHolder.moshi.adapter(Map::class.java)
                                        r = adapter.fromJson(json)
                                    }
                                    if (r == null) {
                                        throw JsonParseException("moshi fromJson return null json: $json")
                                    }
                                    result = r
                                } else {
                                    val r: Any?
                                    if (Map::class == Any::class) {
                                        result = Any() as Map<String, Any?>
                                    } else if (Map::class == List::class) {
                                        val json: String
                                        if (body.isEmpty() || body == "{}") {
                                            json = "[]"

                                            val type =
                                                typeOf<Map<String, Any?>>().arguments.first().type
                                                    ?: throw JsonParseException("typeOf return null")

                                            val c =
                                                if (type.toString() != String::class.qualifiedName) {
                                                    @Suppress("UNCHECKED_CAST")
                                                    Class.forName(type.toString()) as Class<Any?>
                                                } else {
                                                    String::class.java
                                                }

                                            val listType =
                                                Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                            if (r == null) {
                                                throw JsonParseException("moshi fromJson return null json: $json")
                                            }
                                            result = r
                                        } else {
                                            json = if (JsonChecks.isJson(body)) {
                                                val jo = JSONObject(body)
                                                jo.optString("data")
                                            } else {
                                                body
                                            }

                                            val type =
                                                typeOf<Map<String, Any?>>().arguments.first().type
                                                    ?: throw JsonParseException("typeOf return null")

                                            val c =
                                                if (type.toString() != String::class.qualifiedName) {
                                                    @Suppress("UNCHECKED_CAST")
                                                    Class.forName(type.toString()) as Class<Any?>
                                                } else {
                                                    String::class.java
                                                }

                                            val listType =
                                                Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                            if (r == null) {
                                                throw JsonParseException("moshi fromJson return null json: $json")
                                            }
                                            result = r
                                        }
                                    } else {
                                        //body是json格式的情况
                                        val adapter =
                                            MoshiHolder.moshi.adapter(Map::class.java)
                                        val jo = JSONObject(body)
                                        // Same unwrapping rule as createOrder: a missing or null
                                        // "data" means the whole body is parsed, so a bare
                                        // {"code":0} still counts as a successful confirmation.
                                        val json = if (jo.isNull("data")) {
                                            body
                                        } else {
                                            jo.optString("data")
                                        }
                                        r = if (Map::class == String::class) {
                                            json
                                        } else {
                                            adapter.fromJson(json)
                                        }
                                        if (r == null) {
                                            throw JsonParseException("moshi fromJson return null content: $body")
                                        }

                                        result = r
                                    }
                                }
                                Logger.log("okhttp result :$result")
                            }

                            @Suppress("UNCHECKED_CAST")
                            cont.resume(result as Map<String, Any?>)
                        } catch (e: Exception) {
                            // Failures are reported first and then rethrown to the caller of
                            // confirmOrder in their original form.
                            ErrorReporter.report(ExceptionMapper.map(e))
                            cont.resumeWithException(e)
                        }
                    }
                })
                // Cancelling the waiting coroutine stops the HTTP call, but the server may already
                // have processed the confirmation.
                cont.invokeOnCancellation { if (!newCall.isCanceled) newCall.cancel() }
            } catch (e: Exception) {
                val exception = ResponseException(e.message ?: "")
                cont.resumeWithException(exception)
            }
        }
    }

    /**
     * Declared for Java callers; in Kotlin the JSONException from body parsing reaches the caller
     * through the continuation, like the other exceptions.
     */
    @Throws(JSONException::class)
    suspend fun recoverOrders(purchases: List<PurchaseItem>, attach: Boolean): Map<String, Any?> {
        // Uses the same debug-aware host as confirmOrder, with the recover path appended below.
        val host = "https://wallet${debugSuffix()}.payments.example"

        val url = "$host/pay/google/confirm/recover"
        // The request parameters are whatever PurchaseResultMapper.toPurchasesJson builds from the
        // purchases and the attach flag. The cast throws ClassCastException before any request is
        // sent if that value is not a Map.
        val params = PurchaseResultMapper.toPurchasesJson(purchases, attach) as Map<String, Any?>
        val request = PostRequest(RequestOptions(url, params, false, false))
        // The continuation's type is inferred from the return type, and the parsed reply map is
        // returned to the caller without further mapping.
        return suspendCancellableCoroutine { cont ->
            try {
                val newCall = request.newCall()
                newCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Logger.log("networklog onFailure")
                        val exception = ResponseException(e.message ?: "")
                        // Network failures on recovery surface as ResponseException, and the
                        // purchases stay as they were on the caller's side.
                        cont.resumeWithException(exception)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Logger.log("networklog onResponse code: ${response.code()}")

                        val context = request.context()
                        Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                        // Status codes other than 2xx and 500 end recovery with the HTTP reason
                        // phrase as the message, before the body is read.
                        if (!(response.isSuccessful || response.code() == 500)) {
                            cont.resumeWithException(ResponseException(response.message()))
                            return
                        }

                        try {
                            Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                            val request = response.request()
                            val requestUrl = request.url()

                            // The body is read once and every decoding branch below works on this
                            // string.
                            val body = response.body()?.string() ?: ""
                            val result: Any?
                            if (body.isEmpty() && Map::class == Any::class) {
                                result = Any() as Map<String, Any?>
                            } else if (body.isEmpty()) {
                                throw ResponseException("response 数据为空")
                            } else {
                                if (response.code() == 500) {
                                    if (!JsonChecks.isJson(body)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val jsonObject = JSONObject(body)
                                    // A 500 reply that is JSON but not recognised by
                                    // isErrorResponse is rejected as a server error, without
                                    // calling handleResponse.
                                    if (!HandleResponseUtil.isErrorResponse(jsonObject)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val shouldReport = context.handleError
                                    HandleResponseUtil.handleResponse(
                                        body,
                                        shouldReport,
                                        requestUrl
                                    )
                                } else if (JsonChecks.isJson(body)) {
                                    val shouldReport = context.handleError
                                    HandleResponseUtil.handleResponse(
                                        body,
                                        shouldReport,
                                        requestUrl
                                    )
                                }

                                val isEncrypted = context.isEncrypted
                                if (isEncrypted) {
                                    val jo = JSONObject(body)
                                    val signature = jo.optString("sign")
                                    val data = jo.optString("data")
                                    // An invalid signature stops recovery before decryption, and
                                    // the caller gets a ServerErrorException with code 500.
                                    val pass = SecurityUtil.verifySignature(data, signature)
                                    if (!pass) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val str = SecurityUtil.decryptString(data)
                                    val info = JSONObject(str)
                                    val respRequestId = info.optString("qzRequestId")
                                    // The decrypted reply must carry the same qzRequestId as this
                                    // request's context, or it is refused.
                                    if (respRequestId != context.requestId) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val json = info.optString("data")
                                    val r: Any?
                                    if (Map::class == List::class) {

                                        val type = typeOf<Map<String, Any?>?>().arguments.first().type

                                        if (type == null) {
                                            r = null
                                        } else {
                                            val c = if (type.toString() != String::class.qualifiedName) {
                                                @Suppress("UNCHECKED_CAST")
                                                Class.forName(type.toString()) as Class<Any?>
                                            } else {
                                                String::class.java
                                            }

                                            val listType = Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                        }
                                    } else {
                                        val adapter = MoshiHolder.moshi.adapter(Map::class.java)
                                        r = adapter.fromJson(json)
                                    }
                                    if (r == null) {
                                        throw JsonParseException("moshi fromJson return null json: $json")
                                    }
                                    result = r
                                } else {
                                    val r: Any?
                                    if (Map::class == Any::class) {
                                        result = Any() as Map<String, Any?>
                                    } else if (Map::class == List::class) {
                                        val json: String
                                        if (body.isEmpty() || body == "{}") {
                                            json = "[]"

                                            val type =
                                                typeOf<Map<String, Any?>>().arguments.first().type
                                                    ?: throw JsonParseException("typeOf return null")

                                            val c =
                                                if (type.toString() != String::class.qualifiedName) {
                                                    @Suppress("UNCHECKED_CAST")
                                                    Class.forName(type.toString()) as Class<Any?>
                                                } else {
                                                    String::class.java
                                                }

                                            val listType =
                                                Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                            if (r == null) {
                                                throw JsonParseException("moshi fromJson return null json: $json")
                                            }
                                            result = r
                                        } else {
                                            json = if (JsonChecks.isJson(body)) {
                                                val jo = JSONObject(body)
                                                jo.optString("data")
                                            } else {
                                                body
                                            }

                                            val type =
                                                typeOf<Map<String, Any?>>().arguments.first().type
                                                    ?: throw JsonParseException("typeOf return null")

                                            val c =
                                                if (type.toString() != String::class.qualifiedName) {
                                                    @Suppress("UNCHECKED_CAST")
                                                    Class.forName(type.toString()) as Class<Any?>
                                                } else {
                                                    String::class.java
                                                }

                                            val listType =
                                                Types.newParameterizedType(List::class.java, c)
                                            val adapter = MoshiHolder.moshi.adapter<Any?>(listType)
                                            r = adapter.fromJson(json)
                                            if (r == null) {
                                                throw JsonParseException("moshi fromJson return null json: $json")
                                            }
                                            result = r
                                        }
                                    } else {
                                        //body是json格式的情况
                                        val adapter =
                                            MoshiHolder.moshi.adapter(Map::class.java)
                                        val jo = JSONObject(body)
                                        // As in the other methods, a missing or null "data" means
                                        // the whole body becomes the returned map. Otherwise the
                                        // map is the data object, e.g. {"data":{"recovered":2}}
                                        // returns {recovered=2.0}.
                                        val json = if (jo.isNull("data")) {
                                            body
                                        } else {
                                            jo.optString("data")
                                        }
                                        r = if (Map::class == String::class) {
                                            json
                                        } else {
                                            adapter.fromJson(json)
                                        }
                                        if (r == null) {
                                            throw JsonParseException("moshi fromJson return null content: $body")
                                        }

                                        result = r
                                    }
                                }
                                Logger.log("okhttp result :$result")
                            }

                            @Suppress("UNCHECKED_CAST")
                            cont.resume(result as Map<String, Any?>)
                        } catch (e: Exception) {
                            // The report gets the mapped exception, while the suspended caller of
                            // recoverOrders receives the original one.
                            ErrorReporter.report(ExceptionMapper.map(e))
                            cont.resumeWithException(e)
                        }
                    }
                })
                // Cancelling the coroutine cancels the in-flight recover call. A reply that
                // arrives later is dropped, because the continuation is already cancelled.
                cont.invokeOnCancellation { if (!newCall.isCanceled) newCall.cancel() }
            } catch (e: Exception) {
                val exception = ResponseException(e.message ?: "")
                cont.resumeWithException(exception)
            }
        }
    }
}
