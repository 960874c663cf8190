/*
 * Bridges an OkHttp response into a suspended coroutine. A failure or a rejected response resumes
 * the continuation with an exception, and a success resumes it with the payload decoded into a
 * Map. A 500 is kept only when its JSON body is an error response that HandleResponseUtil handles
 * without throwing; other unsuccessful codes fail at once. For encrypted requests, the body's
 * "data" is signature-checked, decrypted and matched to the request id before its inner "data" is
 * parsed. Any exception thrown while handling is reported through ErrorReporter and then delivered
 * to the continuation.
 */
package pay

import com.dorrerix.security.SecurityUtil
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
import request.HttpRequest
import util.MoshiHolder
import java.io.IOException
import kotlin.coroutines.resumeWithException

class OkHttpCallback(
    private val continuation: CancellableContinuation<Any>,
    private val request: HttpRequest
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.info("networklog onFailure")
        // A null exception message becomes an empty message instead of a null.
        continuation.resumeWith(Result.failure(ResponseException(e.message ?: "")))
    }

    override fun onResponse(call: Call, okHttpResponse: Response) {
        Logger.info("networklog onResponse code: ${okHttpResponse.code()}")
        val requestOptions = request.context()
        try {
            Logger.info("networklog HandleResponseUtil handle code: ${okHttpResponse.code()}")
            // Code 500 is let through so its body can be inspected as a structured error below; a
            // 404, for example, closes the response and fails with its status message.
            if (!okHttpResponse.isSuccessful() && okHttpResponse.code() != 500) {
                okHttpResponse.close()
                continuation.resumeWith(Result.failure(ResponseException(okHttpResponse.message())))
                return
            }
            Logger.info("networklog handleResponse response code: ${okHttpResponse.code()} body: ${okHttpResponse.body()}")
            val requestUrl = okHttpResponse.request().url()
            // The body can only be consumed once. A missing body yields an empty string, which is
            // rejected on the next line.
            val responseBody = okHttpResponse.body()?.string().orEmpty()
            if (responseBody.isEmpty()) {
                throw ResponseException("response 数据为空")
            }
            if (okHttpResponse.code() == 500) {
                if (JsonChecks.isJson(responseBody) && HandleResponseUtil.isErrorResponse(
                        JSONObject(responseBody)
                    )
                ) {
                    // requestOptions.handleError is passed along. If this returns without
                    // throwing, decoding continues below, even for a 500.
                    HandleResponseUtil.handleResponse(
                        responseBody,
                        requestOptions.handleError,
                        requestUrl
                    )
                } else {
                    throw ServerErrorException("服务器错误", 500)
                }
            } else if (JsonChecks.isJson(responseBody)) {
                HandleResponseUtil.handleResponse(responseBody, requestOptions.handleError, requestUrl)
            }
            val decodeResult: Any
            if (requestOptions.isEncrypted) {
                val responseJson = JSONObject(responseBody)
                val sign = responseJson.optString("sign")
                val encryptedData = responseJson.optString("data")
                if (!SecurityUtil.verifySignature(encryptedData, sign)) {
                    throw ServerErrorException("服务器错误", 500)
                }
                val decryptData = SecurityUtil.decryptString(encryptedData)
                val decryptJson = JSONObject(decryptData)
                // Ties the decrypted payload to this request: a mismatched id is treated as a
                // server error.
                if (decryptJson.optString("qzRequestId") != requestOptions.requestId) {
                    throw ServerErrorException("服务器错误", 500)
                }
                val dataString = decryptJson.optString("data")
                decodeResult = MoshiHolder.moshi
                    .adapter(Map::class.java)
                    .fromJson(dataString) ?: throw JsonParseException("moshi fromJson return null json: $dataString")
            } else {
                val responseJson = JSONObject(responseBody)
                // Uses the "data" field when it is present and not null, and otherwise decodes the
                // whole body; for example, {"success":true} with no data becomes the Map itself.
                val dataString = if (!responseJson.isNull("data"))
                    responseJson.optString("data")
                else responseBody
                decodeResult = MoshiHolder.moshi
                    .adapter(Map::class.java)
                    .fromJson(dataString) ?: throw JsonParseException("moshi fromJson return null content: $responseBody")
            }
            Logger.info("okhttp result :${decodeResult}")
            continuation.resumeWith(Result.success(decodeResult))
        } catch (e: Exception) {
            ErrorReporter.report(ExceptionMapper.map(e))
            continuation.resumeWithException(e)
        }
    }
}
