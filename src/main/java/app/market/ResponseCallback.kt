/*
 * Turns an OkHttp response into a string map and hands it, or the failure, to a suspended
 * coroutine. onFailure covers transport errors. onResponse checks the status, reads the body and
 * lets HandleResponseUtil inspect JSON payloads. It then either verifies and decrypts a signed
 * envelope or parses the plain JSON with Moshi. Exceptions raised inside that parsing block are
 * reported through ErrorReporter and then resume the continuation exceptionally, so the caller
 * sees them as a throw from its suspension point.
 */
package app.market

import request.HttpRequest
import logging.Logger
import network.ErrorReporter
import network.ExceptionMapper
import network.HandleResponseUtil
import network.JsonParseException
import network.ResponseException
import network.ServerErrorException
import network.JsonChecks
import util.MoshiHolder
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import kotlinx.coroutines.CancellableContinuation
import kotlin.reflect.typeOf
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes [continuation] with the response of [request] parsed as a map,
 * or with the error that occurred.
 */
public class ResponseCallback(
    private val continuation: CancellableContinuation<Map<String, String>>,
    private val request: HttpRequest
) : Callback {

    /**
     * Transport-level failures, such as a timeout or a refused connection, arrive here; a null
     * message becomes an empty string so the ResponseException still carries text.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.log("networklog onFailure")
        continuation.resumeWithException(ResponseException(e.message ?: ""))
    }

    @Suppress("BlockingMethodInNonBlockingContext", "UNCHECKED_CAST")
    override fun onResponse(call: Call, response: Response) {
        Logger.log("networklog onResponse code: ${response.code()}")
        val context = request.context()
        Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
        // Any non-2xx code other than 500 fails at once with the HTTP reason phrase; 500 falls
        // through because its body may hold a structured error. The body is closed here because
        // this path never reads it.
        if (!response.isSuccessful && response.code() != 500) {
            response.close()
            continuation.resumeWithException(ResponseException(response.message()))
            return
        }
        try {
            Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
            val url = response.request().url()
            // string() reads the whole body and closes it; a missing body counts as empty, which
            // is rejected below.
            val string = response.body()?.string() ?: ""
            val r: Any?
            if (Map::class == Any::class && string.isEmpty()) {
                r = Any() as Map<String, String>
            } else {
                val json = if (string.isNotEmpty()) {
                    string
                } else {
                    throw ResponseException("response 数据为空")
                }

                // A 500 reply goes on only when its body is JSON that HandleResponseUtil
                // recognizes as an error payload; anything else, for example an HTML error page,
                // becomes a ServerErrorException.
                if (response.code() == 500) {
                    if (JsonChecks.isJson(json) && HandleResponseUtil.isErrorResponse(JSONObject(json))) {
                        val isDebug = context.handleError
                        HandleResponseUtil.handleResponse(json, isDebug, url)
                    } else {
                        throw ServerErrorException("服务器错误", 500)
                    }
                } else {
                    // A successful reply also passes through HandleResponseUtil when it is JSON,
                    // with context.handleError passed along; a non-JSON body skips this check and
                    // goes straight on to parsing.
                    if (JsonChecks.isJson(json)) {
                        val isDebug = context.handleError
                        HandleResponseUtil.handleResponse(json, isDebug, url)
                    }
                }

                if (context.isEncrypted) {
                    // Encrypted body: verify the signature, decrypt, then check the request id
                    val jsonObject = JSONObject(json)
                    val sign = jsonObject.optString("sign")
                    val securityData = jsonObject.optString("data")
                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val decryptStr = SecurityUtil.decryptString(securityData)
                    val jsonObj = JSONObject(decryptStr)
                    // Matching qzRequestId against context.requestId ties the decrypted payload to
                    // this particular request; a payload carrying another id fails as a 500, just
                    // like a bad signature.
                    if (jsonObj.optString("qzRequestId") != context.requestId) {
                        throw ServerErrorException("服务器错误", 500)
                    }
                    val data = jsonObj.optString("data")
                    r = if (Map::class == List::class) {
                        // Element class of the list is resolved by its type name
                        val itemType = typeOf<Map<String, String>>().arguments.first().type
                        if (itemType == null) {
                            null
                        } else {
                            val itemClass = if (itemType.toString() != String::class.qualifiedName) {
                                Class.forName(itemType.toString())
                            } else {
                                String::class.java
                            }
                            val listType = Types.newParameterizedType(List::class.java, itemClass)
                            MoshiHolder.moshi.adapter<Any>(listType).fromJson(data)
                        }
                    } else {
                        // The decrypted data string is parsed as a JSON object into a map; if
                        // Moshi returns null, as it does for the literal null, a
                        // JsonParseException is thrown below.
                        MoshiHolder.moshi.adapter(Map::class.java).fromJson(data)
                    }
                    if (r == null) {
                        throw JsonParseException("moshi fromJson return null json: $data")
                    }
                } else {
                    val type = Map::class

                    r = if (type == Any::class) {
                        Any() as Map<String, String>
                    } else if (type == List::class) {
                        if (json.isEmpty() || json == "{}") {
                            val itemType = typeOf<Map<String, String>>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val itemClass = if (itemType.toString() != String::class.qualifiedName) {
                                Class.forName(itemType.toString())
                            } else {
                                String::class.java
                            }
                            val listType = Types.newParameterizedType(List::class.java, itemClass)
                            MoshiHolder.moshi.adapter<Any>(listType).fromJson("[]")
                                ?: throw JsonParseException("moshi fromJson return null json: []")
                        } else {
                            val arrayDataString = if (JsonChecks.isJson(json)) {
                                JSONObject(json).optString("data")
                            } else {
                                json
                            }
                            val itemType = typeOf<Map<String, String>>().arguments.first().type
                                ?: throw JsonParseException("typeOf return null")
                            val itemClass = if (itemType.toString() != String::class.qualifiedName) {
                                Class.forName(itemType.toString())
                            } else {
                                String::class.java
                            }
                            val listType = Types.newParameterizedType(List::class.java, itemClass)
                            MoshiHolder.moshi.adapter<Any>(listType).fromJson(arrayDataString)
                                ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                        }
                    } else {
                        // The plain-body path parses the body as a JSON object first, so a body
                        // that is a JSON array or not JSON at all throws here and is reported by
                        // the catch block.
                        val adapter = MoshiHolder.moshi.adapter(Map::class.java)
                        val jsonObject = JSONObject(json)
                        // Use the "data" field when present, else the whole body
                        val content = if (!jsonObject.isNull("data")) {
                            // optString on a nested object returns its JSON text, so
                            // {"data":{"deeplink":"x"}} yields {"deeplink":"x"}, which Moshi then
                            // parses into a one-entry map; a body with no data field, or with data
                            // set to null, is parsed whole.
                            jsonObject.optString("data")
                        } else {
                            json
                        }
                        if (Map::class.java == String::class.java) {
                            content as Map<String, String>
                        } else {
                            adapter.fromJson(content)
                                ?: throw JsonParseException("moshi fromJson return null content: $json")
                        }
                    }
                }
                Logger.log("okhttp result :$r")
            }
            continuation.resume(r as Map<String, String>)
        } catch (e: Exception) {
            // ExceptionMapper shapes what ErrorReporter receives, while the coroutine gets the
            // original exception, so the onError handler in openMarketDeeplink sees it unchanged.
            ErrorReporter.report(ExceptionMapper.map(e))
            continuation.resumeWithException(e)
        }
    }


}
