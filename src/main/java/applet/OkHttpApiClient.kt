/*
 * Turns OkHttp's callback API into suspend functions that return a parsed response object for
 * AppletRequester callers such as EtaClient. request sends a GetRequest and requestWithParams a
 * PostRequest; both go through suspendCancellableCoroutine, which enqueues the call with a
 * GetCallback or PostCallback and cancels the call if the coroutine is cancelled. GetCallback
 * parses bodies as EtaOrderStatusResponse and PostCallback as EtaCredentialResponse, with the same
 * steps: read 2xx or 500 bodies, run the HandleResponseUtil error check, then either verify,
 * decrypt and match a signed envelope or unwrap a plain "data" field before Moshi parsing. Each
 * callback resumes the waiting coroutine with the parsed result or with an exception.
 */
package applet

import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.eta.EtaCredentialResponse
import com.dorrerix.wechat.eta.EtaOrderStatusResponse
import kotlinx.coroutines.CancellableContinuation
import logging.Logger
import network.ErrorReporter
import network.ExceptionMapper
import network.HandleResponseUtil
import network.JsonParseException
import network.ResponseException
import network.ServerErrorException
import network.JsonChecks
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import request.GetRequest
import request.HttpRequest
import request.PostRequest
import request.RequestOptions
import util.MoshiHolder
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

/**
 * Holds no properties of its own; each call builds a fresh request object and a fresh OkHttp call.
 */
object OkHttpApiClient : AppletRequester {
    /**
     * Sends a GET with no parameters and suspends until GetCallback resumes with the parsed
     * EtaOrderStatusResponse or an exception.
     */
    override suspend fun request(url: String): Any? {
        val request = GetRequest(
            RequestOptions(url, emptyMap(), false, false)
        )
        return request.suspendCancellableCoroutine()
    }

    /**
     * Sends a POST carrying params and suspends until PostCallback resumes; the body is parsed as
     * EtaCredentialResponse.
     */
    override suspend fun requestWithParams(url: String, params: Map<String, Any?>): Any? {
        val request = PostRequest(
            RequestOptions(url, params, false, false)
        )
        return request.suspendCancellableCoroutine()
    }

    /**
     * Bridges an HttpRequest to a suspension: the coroutine stays suspended until a callback, the
     * cancellation handler or the catch below resumes or cancels it.
     */
    private suspend fun HttpRequest.suspendCancellableCoroutine(): Any? =
        kotlinx.coroutines.suspendCancellableCoroutine { cont ->
            try {
                // newCall can throw while the call is being built; the catch below turns that into
                // a ResponseException so the caller is resumed instead of left waiting.
                val call = newCall()
                // The request's runtime type picks the callback, and with it the response class
                // the body is parsed into: GET bodies become EtaOrderStatusResponse, POST bodies
                // EtaCredentialResponse.
                when (this) {
                    is GetRequest -> call.enqueue(GetCallback(cont, this))
                    is PostRequest -> call.enqueue(PostCallback(cont, this))
                }
                // Cancelling the coroutine cancels the in-flight OkHttp call; the isCanceled check
                // skips a second cancel.
                cont.invokeOnCancellation {
                    if (!call.isCanceled()) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                // A null exception message is replaced with an empty string.
                cont.resumeWithException(ResponseException(e.message ?: ""))
            }
        }

    /**
     * Completes a GET call: network failures and non-success codes resume with ResponseException,
     * and readable bodies are checked, decrypted when needed and parsed into
     * EtaOrderStatusResponse.
     */
    private class GetCallback(
        private val cont: CancellableContinuation<Any?>,
        private val request: HttpRequest
    ) : Callback {
        /**
         * OkHttp calls this when the request could not be executed, such as on a connection
         * problem, timeout or cancellation; only the IOException text is passed on, wrapped in a
         * ResponseException.
         */
        override fun onFailure(call: Call, e: IOException) {
            Logger.log("networklog onFailure")
            cont.resumeWithException(ResponseException(e.message ?: ""))
        }

        /**
         * Runs on OkHttp's callback thread; any Exception thrown while reading, checking or
         * parsing is reported and then passed to the waiting coroutine by the catch at the end.
         */
        @OptIn(ExperimentalStdlibApi::class)
        override fun onResponse(call: Call, response: Response) {
            Logger.log("networklog onResponse code: ${response.code()}")
            // The context supplies the handleError setting, the isEncrypted flag and the requestId
            // that a decrypted payload must echo.
            val context = request.context()
            try {
                Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                // A 500 is let through so its body can be checked for a structured error below;
                // any other non-2xx code goes to the else branch without the body being read.
                if (response.isSuccessful || response.code() == 500) {
                    Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                    // string() reads the whole body and closes it; a missing body is treated as
                    // empty text.
                    val texts = response.body()?.string() ?: ""
                    val result = if (Any::class == EtaOrderStatusResponse::class && texts.isEmpty()) {
                        Any()
                    } else {
                        // Empty text fails here, before any JSON handling, for both 2xx and 500
                        // responses.
                        if (texts.isEmpty()) {
                            throw ResponseException("response 数据为空")
                        }
                        // For a 500, only a JSON body that HandleResponseUtil.isErrorResponse
                        // accepts is passed to handleResponse; a non-JSON body or one without that
                        // error shape becomes ServerErrorException with code 500.
                        if (response.code() == 500) {
                            // isJson is checked first so that a non-JSON 500 body, such as an HTML
                            // page, does not make JSONObject throw here.
                            val json = if (JsonChecks.isJson(texts)) JSONObject(texts) else null
                            if (json == null || !HandleResponseUtil.isErrorResponse(json)) {
                                throw ServerErrorException("服务器错误", 500)
                            } else {
                                HandleResponseUtil.handleResponse(texts, context.handleError, response.request().url())
                            }
                        } else {
                            // A 2xx JSON body still goes through handleResponse with the request's
                            // handleError setting and URL before it is parsed; non-JSON text is
                            // not checked here.
                            if (JsonChecks.isJson(texts)) {
                                HandleResponseUtil.handleResponse(texts, context.handleError, response.request().url())
                            }
                        }

                        (if (context.isEncrypted) {
                            // Signed and encrypted payload, bound to this request's id
                            val json = JSONObject(texts)
                            // optString yields an empty string when sign or data is missing, so a
                            // missing field reaches verifySignature as empty text instead of
                            // throwing.
                            val sign = json.optString("sign")
                            val data = json.optString("data")
                            // The signature is checked over the still-encrypted data before
                            // anything is decrypted; a failed check becomes ServerErrorException
                            // 500 at the matching else.
                            if (SecurityUtil.verifySignature(data, sign)) {
                                val decryptData = SecurityUtil.decryptString(data)
                                val decryptJson = JSONObject(decryptData)
                                // A decrypted qzRequestId that differs from context.requestId also
                                // ends in ServerErrorException 500, the same outcome as a bad
                                // signature.
                                if (decryptJson.optString("qzRequestId") == context.requestId) {
                                    // Only the inner data string is parsed; the other envelope
                                    // fields are discarded.
                                    val d = decryptJson.optString("data")
                                    val parsed = if (EtaOrderStatusResponse::class == List::class) {
                                        val type = typeOf<EtaOrderStatusResponse>().arguments.first().type
                                        if (type == null) {
                                            null
                                        } else {
                                            val valueClass = if (type.toString() != String::class.java.name) {
                                                Class.forName(type.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val newType = Types.newParameterizedType(
                                                List::class.java,
                                                valueClass
                                            )
                                            MoshiHolder.moshi.adapter<List<String?>?>(newType).fromJson(d)
                                        }
                                    } else {
                                        // Parses the decrypted data with the Moshi adapter for
                                        // EtaOrderStatusResponse; fromJson returns null for a JSON
                                        // null literal, which the next line turns into
                                        // JsonParseException.
                                        MoshiHolder.moshi.adapter(EtaOrderStatusResponse::class.java).fromJson(d)
                                    }
                                    // The message carries the decrypted data string that failed to
                                    // parse.
                                    parsed ?: throw JsonParseException("moshi fromJson return null json: $d")
                                } else {
                                    throw ServerErrorException("服务器错误", 500)
                                }
                            } else {
                                throw ServerErrorException("服务器错误", 500)
                            }
                        } else {
                            EtaOrderStatusResponse::class.let { first: KClass<*> ->
                                when (first) {
                                    Any::class -> Any()
                                    List::class -> {
                                        if (texts.isEmpty() || texts == "{}") {
                                            val type = typeOf<EtaOrderStatusResponse>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")

                                            val valueClass = if (type.toString() != String::class.java.name) {
                                                Class.forName(type.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val newType = Types.newParameterizedType(List::class.java, valueClass)
                                            MoshiHolder.moshi.adapter<List<String?>?>(newType).fromJson("[]")
                                                ?: throw JsonParseException("moshi fromJson return null json: []")
                                        } else {
                                            val json = if (JsonChecks.isJson(texts)) {
                                                JSONObject(texts).optString("data")
                                            } else {
                                                texts
                                            }

                                            val type = typeOf<EtaOrderStatusResponse>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")

                                            val valueClass = if (type.toString() != String::class.java.name) {
                                                Class.forName(type.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val newType = Types.newParameterizedType(List::class.java, valueClass)
                                            MoshiHolder.moshi.adapter<List<String?>?>(newType).fromJson(json)
                                                ?: throw JsonParseException("moshi fromJson return null json: $json")
                                        }
                                    }
                                    else -> {
                                        // Plain responses must be a JSON object; otherwise the
                                        // JSONObject constructor throws and the catch below
                                        // reports it.
                                        val adapter = MoshiHolder.moshi.adapter(EtaOrderStatusResponse::class.java)
                                        val json = JSONObject(texts)
                                        // A non-null data field is unwrapped, e.g.
                                        // {"code":0,"data":{"status":1}} yields the text
                                        // {"status":1}; when data is absent or JSON null, the
                                        // whole body is parsed instead.
                                        val textContent = if (!json.isNull("data")) {
                                            json.optString("data")
                                        } else {
                                            texts
                                        }
                                        // The adapter parses textContent into
                                        // EtaOrderStatusResponse; a null result, as when data
                                        // holds the text "null", becomes JsonParseException
                                        // carrying the full body.
                                        when (first) {
                                            String::class -> textContent
                                            else -> adapter.fromJson(textContent)
                                                ?: throw JsonParseException("moshi fromJson return null content: $texts")
                                        }
                                    }
                                }
                            }
                        }).also { body ->
                            Logger.log("okhttp result :$body")
                        }
                    }
                    // The parsed object goes to the suspended caller, which in EtaClient casts it
                    // to EtaOrderStatusResponse.
                    cont.resume(result)
                } else {
                    // Codes other than 2xx and 500 close the unread body so the connection is
                    // released, then resume with the HTTP status message.
                    response.close()
                    cont.resumeWithException(ResponseException(response.message()))
                }
            } catch (e: Exception) {
                // The mapped exception goes to ErrorReporter, while the original exception, not
                // the mapped one, resumes the coroutine, so callers see types such as
                // ServerErrorException or JsonParseException.
                ErrorReporter.report(ExceptionMapper.map(e))
                cont.resumeWithException(e)
            }
        }
    }

    /**
     * Follows the same flow as GetCallback, used for POST calls, except that bodies are parsed
     * into EtaCredentialResponse; a change to one callback's checks has to be mirrored in the
     * other to keep GET and POST behaving alike.
     */
    private class PostCallback(
        private val cont: CancellableContinuation<Any?>,
        private val request: HttpRequest
    ) : Callback {
        /**
         * As for GET, there is no response here, so only the IOException message is passed on.
         */
        override fun onFailure(call: Call, e: IOException) {
            Logger.log("networklog onFailure")
            cont.resumeWithException(ResponseException(e.message ?: ""))
        }

        @OptIn(ExperimentalStdlibApi::class)
        override fun onResponse(call: Call, response: Response) {
            Logger.log("networklog onResponse code: ${response.code()}")
            val context = request.context()
            try {
                Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                // As for GET, 2xx and 500 bodies are read; any other code is closed unread.
                if (response.isSuccessful || response.code() == 500) {
                    Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                    val texts = response.body()?.string() ?: ""
                        val result = if (Any::class == EtaCredentialResponse::class && texts.isEmpty()) {
                            Any()
                        } else {
                        if (texts.isEmpty()) {
                            throw ResponseException("response 数据为空")
                        }
                        // A 500 without a JSON body that isErrorResponse accepts ends as
                        // ServerErrorException 500.
                        if (response.code() == 500) {
                            val json = if (JsonChecks.isJson(texts)) JSONObject(texts) else null
                            if (json == null || !HandleResponseUtil.isErrorResponse(json)) {
                                throw ServerErrorException("服务器错误", 500)
                            } else {
                                HandleResponseUtil.handleResponse(texts, context.handleError, response.request().url())
                            }
                        } else {
                            if (JsonChecks.isJson(texts)) {
                                HandleResponseUtil.handleResponse(texts, context.handleError, response.request().url())
                            }
                        }

                        (if (context.isEncrypted) {
                            // Signed and encrypted payload, bound to this request's id
                            val json = JSONObject(texts)
                            val sign = json.optString("sign")
                            val data = json.optString("data")
                            // A failed signature and a request-id mismatch both end as
                            // ServerErrorException 500, so a caller cannot tell them apart by
                            // exception type.
                            if (SecurityUtil.verifySignature(data, sign)) {
                                val decryptData = SecurityUtil.decryptString(data)
                                val decryptJson = JSONObject(decryptData)
                                if (decryptJson.optString("qzRequestId") == context.requestId) {
                                    val d = decryptJson.optString("data")
                                    val parsed = if (EtaCredentialResponse::class == List::class) {
                                        val type = typeOf<EtaCredentialResponse>().arguments.first().type
                                        if (type == null) {
                                            null
                                        } else {
                                            val valueClass = if (type.toString() != String::class.java.name) {
                                                Class.forName(type.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val newType = Types.newParameterizedType(
                                                List::class.java,
                                                valueClass
                                            )
                                            MoshiHolder.moshi.adapter<List<String?>?>(newType).fromJson(d)
                                        }
                                    } else {
                                        // The decrypted data becomes an EtaCredentialResponse,
                                        // from which EtaClient.createCredential reads credential.
                                        MoshiHolder.moshi.adapter(EtaCredentialResponse::class.java).fromJson(d)
                                    }
                                    parsed ?: throw JsonParseException("moshi fromJson return null json: $d")
                                } else {
                                    throw ServerErrorException("服务器错误", 500)
                                }
                            } else {
                                throw ServerErrorException("服务器错误", 500)
                            }
                        } else {
                            EtaCredentialResponse::class.let { first: KClass<*> ->
                                when (first) {
                                    Any::class -> Any()
                                    List::class -> {
                                        if (texts.isEmpty() || texts == "{}") {
                                            val type = typeOf<EtaCredentialResponse>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")

                                            val valueClass = if (type.toString() != String::class.java.name) {
                                                Class.forName(type.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val newType = Types.newParameterizedType(List::class.java, valueClass)
                                            MoshiHolder.moshi.adapter<List<String?>?>(newType).fromJson("[]")
                                                ?: throw JsonParseException("moshi fromJson return null json: []")
                                        } else {
                                            val json = if (JsonChecks.isJson(texts)) {
                                                JSONObject(texts).optString("data")
                                            } else {
                                                texts
                                            }

                                            val type = typeOf<EtaCredentialResponse>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")

                                            val valueClass = if (type.toString() != String::class.java.name) {
                                                Class.forName(type.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val newType = Types.newParameterizedType(List::class.java, valueClass)
                                            MoshiHolder.moshi.adapter<List<String?>?>(newType).fromJson(json)
                                                ?: throw JsonParseException("moshi fromJson return null json: $json")
                                        }
                                    }
                                    else -> {
                                        val adapter = MoshiHolder.moshi.adapter(EtaCredentialResponse::class.java)
                                        val json = JSONObject(texts)
                                        // For example {"data":{"credential":"x"}} passes the text
                                        // {"credential":"x"} to the adapter, while a body with no
                                        // data field is parsed whole.
                                        val textContent = if (!json.isNull("data")) {
                                            json.optString("data")
                                        } else {
                                            texts
                                        }
                                        when (first) {
                                            String::class -> textContent
                                            else -> adapter.fromJson(textContent)
                                                ?: throw JsonParseException("moshi fromJson return null content: $texts")
                                        }
                                    }
                                }
                            }
                        }).also { body ->
                            Logger.log("okhttp result :$body")
                        }
                    }
                    // Resumes the caller of requestWithParams with the parsed credential response.
                    cont.resume(result)
                } else {
                    // The HTTP reason phrase becomes the ResponseException message; it can be
                    // empty, for example on HTTP/2, which sends no reason phrase.
                    response.close()
                    cont.resumeWithException(ResponseException(response.message()))
                }
            } catch (e: Exception) {
                // As for GET, the mapped exception is reported and the original one resumes the
                // coroutine.
                ErrorReporter.report(ExceptionMapper.map(e))
                cont.resumeWithException(e)
            }
        }
    }
}
