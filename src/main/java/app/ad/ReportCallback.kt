/*
 * Turns the outcome of one asynchronous HTTP call into a resumption of a waiting coroutine, either
 * with a value or with an exception. Failure codes other than 500 end at once. A 500 continues
 * only if its body is a JSON error response that HandleResponseUtil accepts. For encrypted request
 * contexts, the signature, the decrypted payload and the request id are checked before Moshi
 * parses the inner data. Any exception during this work is reported through ErrorReporter and then
 * passed to the continuation.
 */
package app.ad

import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import network.ErrorReporter
import network.ExceptionMapper
import network.HandleResponseUtil
import network.JsonChecks
import network.JsonParseException
import network.ResponseException
import network.ServerErrorException
import request.HttpRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import logging.Logger
import util.MoshiHolder
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

internal class ReportCallback(
    private val cont: Continuation<Any?>,
    private val request: HttpRequest,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Logger.log("networklog onFailure")
        // Transport failures such as timeouts or lost connections arrive here and resume the
        // coroutine with a ResponseException that carries the IOException message.
        cont.resumeWithException(ResponseException(e.message ?: ""))
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.log("networklog onResponse code: ${response.code()}")
        val ctx = request.context()
        Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")

        // A 500 is let through so that its body can be inspected below. Any other unsuccessful
        // code, such as 404, fails with the HTTP status message, and the unread response is closed
        // first.
        if (!response.isSuccessful && response.code() != 500) {
            response.close()
            cont.resumeWithException(ResponseException(response.message()))
            return
        }

        try {
            Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
            val reqUrl = response.request().url()
            val body = response.body()
            // string() reads the whole body and closes it, and a missing body becomes an empty
            // string.
            var text = body?.string() ?: ""
            val expectsAny = Any::class == Any::class
            val result: Any = when {
                // Both sides name the same class, so this holds for every empty body and the
                // coroutine resumes with a fresh Any().
                text.isEmpty() && expectsAny -> Any()
                text.isEmpty() -> throw ResponseException("response 数据为空")
                else -> {
                    if (response.code() == 500) {
                        // A 500 with a JSON error body goes to HandleResponseUtil and its return
                        // value is unused. If it does not throw, parsing continues below. Any
                        // other 500 body fails as a server error.
                        if (JsonChecks.isJson(text) && HandleResponseUtil.isErrorResponse(JSONObject(text))) {
                            HandleResponseUtil.handleResponse(text, ctx.handleError, reqUrl)
                        } else {
                            throw ServerErrorException("服务器错误", 500)
                        }
                    } else if (JsonChecks.isJson(text)) {
                        // Successful JSON bodies pass through the same handler before parsing, and
                        // anything it throws is caught and reported below.
                        HandleResponseUtil.handleResponse(text, ctx.handleError, reqUrl)
                    }
                    val parsed: Any = if (ctx.isEncrypted) {
                        val obj = JSONObject(text)
                        val sign = obj.optString("sign")
                        var enc = obj.optString("data")
                        // The signature is checked against the still-encrypted data field, so a
                        // mismatched sign rejects the reply before decryption is tried.
                        if (!SecurityUtil.verifySignature(enc, sign)) {
                            throw ServerErrorException("服务器错误", 500)
                        }
                        enc = SecurityUtil.decryptString(enc)
                        val decrypted = JSONObject(enc)
                        val requestId = decrypted.optString("qzRequestId")
                        // The decrypted payload must carry the request id held in this request's
                        // context. A reply with a different id fails as a server error.
                        if (requestId != ctx.requestId) {
                            throw ServerErrorException("服务器错误", 500)
                        }
                        val json = decrypted.optString("data")
                        // Because the compared type is Any and not List, the else branch runs and
                        // the inner data string is parsed with a Moshi adapter for Any.
                        val value = when {
                            Any::class == List::class -> {
                                val t = typeOf<Any>().arguments.first().type
                                if (t == null) {
                                    null
                                } else {
                                    val cls = if (t.toString() != String::class.qualifiedName) Class.forName(t.toString()) else String::class.java
                                    val type = Types.newParameterizedType(List::class.java, cls)
                                    MoshiHolder.moshi.adapter<Any>(type).fromJson(json)
                                }
                            }
                            else -> MoshiHolder.moshi.adapter(Any::class.java).fromJson(json)
                        }
                        // A null Moshi result, for example from the JSON literal null, fails with
                        // the offending JSON in the message.
                        if (value == null) {
                            throw JsonParseException("moshi fromJson return null json: $json")
                        }
                        value
                    } else {
                        when {
                            // Without encryption, this first condition compares a class to itself,
                            // so it matches every time. The result is a fresh Any(), and the body
                            // text is not parsed.
                            Any::class == Any::class -> Any()
                            Any::class == List::class -> {
                                when {
                                    text.isEmpty() || text == "{}" -> {
                                        val t = typeOf<Any?>().arguments.first().type
                                            ?: throw JsonParseException("typeOf return null")
                                        val cls = if (t.toString() != String::class.qualifiedName) Class.forName(t.toString()) else String::class.java
                                        val type = Types.newParameterizedType(List::class.java, cls)
                                        MoshiHolder.moshi.adapter<Any>(type).fromJson("[]")
                                            ?: throw JsonParseException("moshi fromJson return null json: []")
                                    }
                                    else -> {
                                        if (JsonChecks.isJson(text)) {
                                            text = JSONObject(text).optString("data")
                                        }
                                        val t = typeOf<Any?>().arguments.first().type
                                            ?: throw JsonParseException("typeOf return null")
                                        val cls = if (t.toString() != String::class.qualifiedName) Class.forName(t.toString()) else String::class.java
                                        val type = Types.newParameterizedType(List::class.java, cls)
                                        MoshiHolder.moshi.adapter<Any>(type).fromJson(text)
                                            ?: throw JsonParseException("moshi fromJson return null json: $text")
                                    }
                                }
                            }
                            else -> {
                                val adapter = MoshiHolder.moshi.adapter(Any::class.java)
                                val obj = JSONObject(text)
                                var content = if (!obj.isNull("data")) obj.optString("data") else text
                                when {
                                    Any::class == String::class -> content
                                        ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Any")
                                    else -> adapter.fromJson(content)
                                        ?: throw JsonParseException("moshi fromJson return null content: $text")
                                }
                            }
                        }
                    }
                    Logger.log("okhttp result :$parsed")
                    parsed
                }
            }
            // Resumes with the value built above. Every failure path resumes with an exception
            // instead.
            cont.resume(result)
        } catch (e: Exception) {
            // The exception is mapped and reported first, then handed unchanged to the
            // continuation, so the awaiting coroutine sees the original type.
            ErrorReporter.report(ExceptionMapper.map(e))
            cont.resumeWithException(e)
        }
    }
}
