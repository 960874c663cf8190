/*
 * Uploads a log file in the background and reports its stored location to a crash-log endpoint.
 * upload starts a GlobalScope job that builds a date and user object key, makes a processed
 * temporary copy through prepareUploadFile where the extension calls for one, then either hands
 * the file to uploadHook or runs uploadLogFile followed by reportCrash. Both helpers turn callback
 * APIs into suspension, so a failed upload or report surfaces as an exception that launchSafely's
 * onError only logs. The single instance and the hook are shared by every caller.
 */
package app.upload

import android.content.Context
import com.squareup.moshi.Types
import com.dorrerix.security.SecurityUtil
import request.HttpRequest
import request.PostRequest
import request.RequestOptions
import app.prefs.AppSettings
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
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
import oss.UploadCallback
import oss.UploadResult
import oss.UploadManager
import util.MoshiHolder
import util.UploadHelper
import util.launchSafely
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

/**
 * The private constructor leaves instance as the only way to reach the class.
 */
class LogUploader private constructor() {

    companion object {
        val instance = LogUploader()
        /**
         * When non-null, replaces both the upload and the crash report: it receives the prepared
         * copy, or the original when no copy was made, and its result is ignored.
         */
        var uploadHook: (suspend (File) -> Any?)? = null
    }

    /**
     * Returns null for any extension other than blog, log or lysc, and upload then sends the
     * original unchanged. A blog file goes through both steps below since blog is in both lists;
     * log and lysc files are only encrypted.
     */
    private fun prepareUploadFile(context: Context, file: File): File? {
        val prepare = arrayOf("blog", "log", "lysc").contains(file.extension)
        val encrypt = arrayOf("blog").contains(file.extension)
        if (!prepare && !encrypt) return null

        // A random UUID name in the cache directory keeps the original untouched; the delete
        // clears any leftover so copyTo, which throws on an existing target by default, can
        // proceed.
        val dest = File(context.cacheDir, UUID.randomUUID().toString())
        if (dest.exists()) dest.delete()

        val uploadFile = file.copyTo(dest)
        // A fallback removal at VM exit; the finally block in upload normally deletes the copy
        // sooner.
        uploadFile.deleteOnExit()

        if (encrypt) {
            // Reads the original rather than the copy, so the decoder gets the unprocessed bytes
            // with the copy as its target.
            val content = file.readBytes()
            BlogDecoder.decode(content, content.size, uploadFile, false)
        }
        if (prepare) {
            // Runs after decoding, so for blog files encryption reads the copy after
            // BlogDecoder.decode had it as target; the result overwrites the copy in place.
            uploadFile.writeBytes(SecurityUtil.encryptFile(uploadFile))
        }
        return uploadFile
    }

    private fun buildObjectKey(file: File, userId: String): String {
        // One Date feeds both formats so the day folder and time prefix agree, both in the default
        // time zone. The original name is used, not the copy's random one: for user 42, file
        // crash.log and a time of 09:30:15 the key is <yyyyMMdd>/42/093015_crash.log.
        val now = Date()
        val yyyyMMdd = SimpleDateFormat("yyyyMMdd").format(now)
        val time = SimpleDateFormat("HHmmss").format(now)
        return "$yyyyMMdd/$userId/${time}_${file.name}"
    }

    /**
     * 上传日志文件
     */
    fun upload(
        context: Context,
        originFile: File,
        userId: String,
        businessType: String = "",
        reason: Int = 0
    ) {
        // 修改log文件名及内容
        GlobalScope.launchSafely(
            onError = {
                AppLogger.v("upload error:${it.message}")
            },
            block = {
                val objectKey = buildObjectKey(originFile, userId);
                val realUploadFile = prepareUploadFile(context, originFile)

                // The temporary copy is always removed, however the upload ends.
                try {
                    // Copied to a local because the shared var can change between the null check
                    // and the call.
                    val hook = uploadHook
                    if (hook != null) {
                        // No report is sent on this path; a throw from the hook skips the deletion
                        // below but not the finally.
                        hook.invoke(realUploadFile ?: originFile)
                    } else {
                        // A null result ends the job without reporting or deleting the original. A
                        // thrown upload or report failure also skips deleting it.
                        val location = uploadLogFile(objectKey, realUploadFile ?: originFile)
                            ?: return@launchSafely
                        // 向服务器发送返回的文件地址及上传闪退日志
                        reportCrash(location.uuid, businessType, reason)
                    }

                    // 只有log和blog文件才删除原文件
                    if (arrayOf("log", "blog").contains(originFile.extension)) {
                        // Reached only after a successful upload and report, or after the hook
                        // returns; lysc and other originals are kept, and the delete result is not
                        // checked.
                        originFile.delete()
                    }
                } finally {
                    // Also runs after the early return@launchSafely above, since finally covers a
                    // return from inside try.
                    realUploadFile?.delete()
                }
            })
    }

    /**
     * Suspends until UploadManager calls back. A success with a null result resumes with null,
     * which makes upload stop without reporting; onError resumes with an exception carrying the
     * code and message, which ends up in launchSafely's onError.
     */
    private suspend fun uploadLogFile(
        objectKey: String,
        file: File
    ): UploadResult? = suspendCancellableCoroutine { cont ->
        val request = UploadHelper.getRequest(file, 0, "app_logs") {
            // The stored path is app_logs/<app name> followed by the date and user key from
            // buildObjectKey.
            setFolder("app_logs/${AppSettings.getAppName()}")
            setObjectKey(objectKey)
            setMimeType("application/octet-stream")
        }

        UploadManager.enqueue(request, object : UploadCallback {
            override fun onSuccess(name: String, result: UploadResult?) {
                Logger.d("ytylog upload log success ${result?.uuid}")
                cont.resumeWith(Result.success(result))
            }

            override fun onError(name: String, code: Int, message: String) {
                cont.resumeWith(Result.failure(Exception("ytylog upload log error $code $message")))
            }

            // Progress and start events are not needed to resume the coroutine.
            override fun onProgress(name: String, t: Int, t1: Int) {
            }

            override fun onStart(name: String) {
            }
        })
    }

    /**
     * Posts the uploaded uuid wrapped in a one-element list, with the business type and reason,
     * and suspends until the response is handled. The parsed result is discarded, so only success
     * versus exception matters to upload.
     */
    private suspend fun reportCrash(uuids: String, businessType: String, reason: Int) {
        val url = "${ErrorReporter.baseUrl()}/log/crash/file"
        val params = mapOf("uuids" to listOf(uuids), "businessType" to businessType,"reason" to reason)
        val request: HttpRequest = PostRequest(RequestOptions(url, params, true, false))

        suspendCancellableCoroutine<Any> { continuation ->
            try {
                // A failure while building or enqueuing the call is caught at the end of this
                // block and resumed as a ResponseException carrying its message.
                val call = request.newCall()

                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Logger.d("networklog onFailure")
                        // Network-level failures become a ResponseException; an empty string
                        // replaces a null message.
                        continuation.resumeWithException(ResponseException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Logger.d("networklog onResponse code: ${response.code()}")
                        val handleResponseUtil = HandleResponseUtil
                        val options = request.context()
                        Logger.d("networklog HandleResponseUtil handle code: ${response.code()}")
                        // A 500 is let through because its body may carry a structured error;
                        // every other non-2xx status closes the response and fails with the HTTP
                        // status message.
                        if (!response.isSuccessful && response.code() != 500) {
                            response.close()
                            continuation.resumeWithException(ResponseException(response.message()))
                            return
                        }
                        try {
                            Logger.d("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                            val url = response.request().url()
                            // string() reads the whole body and closes it; a missing body counts
                            // as empty.
                            val body = response.body()?.string() ?: ""
                            val isAnyType = Any::class == Any::class
                            val result: Any
                            // isAnyType is always true, so an empty body yields a plain Any
                            // instead of an error and an empty reply with an accepted status
                            // counts as success.
                            if (body.isEmpty() && isAnyType) {
                                result = Any()
                            } else {
                                if (body.isEmpty()) {
                                    throw ResponseException("response 数据为空")
                                }
                                // A 500 is accepted only when its body is JSON that
                                // isErrorResponse recognises; any other 500 body becomes
                                // ServerErrorException. Non-JSON bodies with other statuses skip
                                // handleResponse.
                                if (response.code() == 500) {
                                    if (!JsonChecks.isJson(body) || !handleResponseUtil.isErrorResponse(JSONObject(body))) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }
                                    handleResponseUtil.handleResponse(body, options.handleError, url)
                                } else if (JsonChecks.isJson(body)) {
                                    handleResponseUtil.handleResponse(body, options.handleError, url)
                                }
                                val stringClass = String::class.java
                                // Encrypted replies carry sign and data fields: the signature over
                                // data is checked before decrypting, and the decrypted object's
                                // qzRequestId must equal this request's requestId, so a reply
                                // failing either check is treated as a server error.
                                if (options.isEncrypted) {
                                    val json = JSONObject(body)
                                    val sign = json.optString("sign")
                                    val securityData = json.optString("data")
                                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }
                                    val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                    if (decrypted.optString("qzRequestId") != options.requestId) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }
                                    val data = decrypted.optString("data")
                                    val moshiHolder = MoshiHolder
                                    // Any::class is never List::class, so the inner data string is
                                    // parsed with the plain Any adapter, and a null parse fails
                                    // with JsonParseException.
                                    val parsed: Any? = if (Any::class == List::class) {
                                        val elementType = typeOf<Any>().arguments.first().type
                                        if (elementType == null) {
                                            null
                                        } else {
                                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else stringClass
                                            val type = Types.newParameterizedType(List::class.java, elementClass)
                                            moshiHolder.moshi.adapter<Any>(type).fromJson(data)
                                        }
                                    } else {
                                        moshiHolder.moshi.adapter(Any::class.java).fromJson(data)
                                    }
                                    result = parsed ?: throw JsonParseException("moshi fromJson return null json: $data")
                                } else {
                                    val kClass = Any::class
                                    // kClass is Any::class here, so an unencrypted reply resolves
                                    // to a new Any without parsing the body.
                                    if (kClass == Any::class) {
                                        result = Any()
                                    } else if (kClass == List::class) {
                                        if (body.isEmpty() || body == "{}") {
                                            val elementType = typeOf<Any?>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")
                                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else stringClass
                                            val type = Types.newParameterizedType(List::class.java, elementClass)
                                            result = MoshiHolder.moshi.adapter<Any>(type).fromJson("[]")
                                                ?: throw JsonParseException("moshi fromJson return null json: []")
                                        } else {
                                            val arrayDataString = if (JsonChecks.isJson(body)) JSONObject(body).optString("data") else body
                                            val elementType = typeOf<Any?>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")
                                            val elementClass = if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString()) else stringClass
                                            val type = Types.newParameterizedType(List::class.java, elementClass)
                                            result = MoshiHolder.moshi.adapter<Any>(type).fromJson(arrayDataString)
                                                ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                                        }
                                    } else {
                                        val adapter = MoshiHolder.moshi.adapter(Any::class.java)
                                        val json = JSONObject(body)
                                        val content = if (!json.isNull("data")) json.optString("data") else body
                                        result = if (Any::class.java == String::class.java) {
                                            content
                                        } else {
                                            adapter.fromJson(content)
                                                ?: throw JsonParseException("moshi fromJson return null content: $body")
                                        }
                                    }
                                }
                                Logger.d("okhttp result :$result")
                            }
                            continuation.resumeWith(Result.success(result))
                        } catch (e: Exception) {
                            // Every failure after the status check, including the throws above, is
                            // reported through ErrorReporter before resuming with the original
                            // exception.
                            ErrorReporter.report(ExceptionMapper.map(e))
                            continuation.resumeWithException(e)
                        }
                    }
                })

                // Registered after enqueue; if the waiting coroutine is cancelled, the call in
                // flight is cancelled too unless it already was.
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
}
