/*
 * Loads a list of ad units for a key from the server and tries them one at a time until one
 * rewards the user, then reports the outcome through a callback. requestAds stores the activity
 * and callback, fetches the unit list through the private await extension, fills a queue and
 * starts loadNext. Each AdRequest reports back through this loader's onError or onReward, which
 * either move on to the next unit or call finish. await turns an OkHttp callback into a suspending
 * call and decodes the body into the requested type, with a signed and encrypted path when the
 * request context asks for it.
 */
package ad.reward

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.squareup.moshi.Types
import com.dorrerix.ad.entity.BaseAdEntity
import com.dorrerix.base.ad.RewardAdListener
import com.dorrerix.security.SecurityUtil
import request.GetRequest
import request.HttpRequest
import request.RequestOptions
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import network.ErrorReporter
import network.HandleResponseUtil
import network.JsonParseException
import network.ResponseException
import network.ServerErrorException
import network.JsonChecks
import network.ExceptionMapper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import util.MoshiHolder
import util.launchSafely
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

/**
 * The loader is its own RewardAdListener, so the fields below are shared by the request flow and
 * the ad callbacks; a new requestAds call overwrites the activity, callback and queue of any
 * earlier run.
 */
class RewardAdLoader : RewardAdListener {
    private var activity: ComponentActivity? = null
    private var onFinished: ((Boolean) -> Unit)? = null
    /**
     * Units still to try, in server order; loadNext takes from the front and finish empties it.
     */
    private var queue = ArrayDeque<BaseAdEntity>()
    /**
     * Passed to finish when the queue runs out or the activity is gone; requestAds and finish
     * reset it to false.
     */
    private var loading = false

    fun requestAds(
        activity: ComponentActivity,
        adKey: String,
        onFinished: (Boolean) -> Unit,
    ) {
        // Saved before launching so the ad callbacks, which arrive outside this coroutine, can
        // still reach the activity and the callback.
        this.activity = activity
        this.onFinished = onFinished
        this.loading = false
        // Runs in the activity's lifecycle scope, so the fetch is cancelled with the activity;
        // errors routed to onError, including a failed fallback request below, end the run with
        // false.
        activity.lifecycleScope.launchSafely(onError = { finish(false) }) {
            val url =
                "${ErrorReporter.baseUrl()}/base/ad/$adKey/list"

            // Falls back to a single entity when the list cannot be loaded.
            val unitList: List<BaseAdEntity> = try {
                // Any exception here, whether network or decoding, triggers a second network
                // request to the same URL, decoded as a single object.
                GetRequest(
                    RequestOptions(url, emptyMap(), true, false)
                ).await<List<BaseAdEntity>>()
            } catch (e: Exception) {
                listOf(
                    GetRequest(
                        RequestOptions(url, emptyMap(), true, false)
                    ).await<BaseAdEntity>()
                )
            }

            // An empty list ends the run at once with false instead of starting a load; on the
            // unencrypted path a "{}" body also arrives here as an empty list.
            if (unitList.isNotEmpty()) {
                queue = ArrayDeque(unitList)
                loadNext()
            } else {
                finish(false)
            }
        }
    }

    /**
     * The outcome of each unit comes back later through onError or onReward, not as a return
     * value.
     */
    private fun loadNext() {
        if (queue.isEmpty()) {
            finish(loading)
            return
        }

        val current = queue.removeFirst()
        // Read into a local so the null check smart-casts; without an activity the run ends and
        // the unit just removed is not tried.
        val currentActivity = activity
        if (currentActivity == null) {
            finish(loading)
            return
        }

        // The entity's unitId, adSlot and id fill the request's unit and log fields, and
        // adPlatform is handed to execute.
        AdRequest(
            activity = currentActivity,
            adUnitId = current.unitId,
            logUnitId = current.adSlot,
            logAdUnitId = current.id,
            listener = this,
        ).execute(current.adPlatform)
    }

    /**
     * The callback is invoked and then nulled, so a later finish in the same run, such as an
     * onError after onReward, reaches no one; clearing the queue stops further units from loading.
     */
    private fun finish(success: Boolean) {
        onFinished?.invoke(success)
        onFinished = null
        loading = false
        queue.clear()
    }

    /**
     * code and message are not used. With three units where the first two fail, the second and
     * third are loaded in turn, and when the third fails the queue is empty and the run ends with
     * false.
     */
    override fun onError(code: Int, message: String) {
        if (queue.isEmpty()) {
            finish(false)
        } else {
            loadNext()
        }
    }

    override fun onReward() {
        // A unit played to its reward, so no further unit is tried.
        finish(true)
    }
}

// Enqueues the call and decodes the body into T, verifying and decrypting signed payloads.
private suspend inline fun <reified T : Any> HttpRequest.await(): T =
    suspendCancellableCoroutine { continuation ->
        try {
            // Building, enqueueing and registering cancellation sit inside the outer try, so a
            // failure there resumes the caller with a ResponseException.
            val call = newCall()
            call.enqueue(object : Callback {
                // Transport failures resume with a ResponseException carrying the IOException's
                // message, or an empty one when it has none.
                override fun onFailure(call: Call, e: IOException) {
                    Logger.d("networklog onFailure")
                    continuation.resumeWithException(ResponseException(e.message ?: ""))
                }

                override fun onResponse(call: Call, response: Response) {
                    Logger.d("networklog onResponse code: " + response.code())
                    val config = this@await.context()
                    Logger.d("networklog HandleResponseUtil handle code: " + response.code())
                    // Non-2xx codes fail here with the HTTP status message, except 500, which goes
                    // on so its body can be checked below; for example 404 stops here and 500
                    // continues.
                    if (!response.isSuccessful && response.code() != 500) {
                        // The body is closed because it will not be read on this path.
                        response.close()
                        continuation.resumeWithException(ResponseException(response.message()))
                        return
                    }
                    try {
                        Logger.d("networklog handleResponse response code: " + response.code() + " body: " + response.body())
                        val url = response.request().url()
                        // The body is read once into a string, and a missing body counts as empty.
                        val body = response.body()?.string() ?: ""
                        val result: T
                        // An empty body is accepted only when T is Any, which yields a placeholder
                        // object; for every other T an empty body fails.
                        if (body.isEmpty() && T::class == Any::class) {
                            result = Any() as T
                        } else {
                            if (body.isEmpty()) {
                                throw ResponseException("response \u6570\u636e\u4e3a\u7a7a")
                            }
                            if (response.code() == 500) {
                                // A 500 must carry a JSON body that HandleResponseUtil recognises
                                // as an error response; anything else fails as a server error with
                                // code 500.
                                if (!JsonChecks.isJson(body) || !HandleResponseUtil.isErrorResponse(JSONObject(body))) {
                                    throw ServerErrorException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                }
                                HandleResponseUtil.handleResponse(body, config.handleError, url)
                            } else if (JsonChecks.isJson(body)) {
                                HandleResponseUtil.handleResponse(body, config.handleError, url)
                            }
                            // Encrypted replies are JSON envelopes whose data field is checked
                            // against sign before it is decrypted; a bad signature fails as a
                            // server error.
                            if (config.isEncrypted) {
                                val json = JSONObject(body)
                                val sign = json.optString("sign")
                                val securityData = json.optString("data")
                                if (!SecurityUtil.verifySignature(securityData, sign)) {
                                    throw ServerErrorException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                }
                                val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                // The decrypted JSON must echo this request's requestId, which
                                // ties the reply to the request that was sent; the payload to
                                // decode is its own data field.
                                if (decrypted.optString("qzRequestId") != config.requestId) {
                                    throw ServerErrorException("\u670d\u52a1\u5668\u9519\u8bef", 500)
                                }
                                val data = decrypted.optString("data")
                                // Moshi needs a parameterized type for lists, so the element class
                                // is loaded by qualified name from T's type argument; String is
                                // mapped directly because its Kotlin name, kotlin.String, is not a
                                // loadable Java class name.
                                val parsed: T? = if (T::class == List::class) {
                                    val elementType = typeOf<T?>().arguments.first().type
                                    if (elementType == null) {
                                        null
                                    } else {
                                        val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                            Class.forName(elementType.toString())
                                        } else {
                                            String::class.java
                                        }
                                        val type = Types.newParameterizedType(List::class.java, elementClass)
                                        MoshiHolder.moshi.adapter<T>(type).fromJson(data)
                                    }
                                } else {
                                    MoshiHolder.moshi.adapter(T::class.java).fromJson(data)
                                }
                                // A null decode result fails as a parse error that includes the
                                // decrypted payload.
                                result = parsed ?: throw JsonParseException("moshi fromJson return null json: $data")
                            } else {
                                // Unencrypted bodies are decoded according to whether T is Any, a
                                // List or a single object.
                                val kClass = T::class
                                if (kClass == Any::class) {
                                    result = Any() as T
                                } else if (kClass == List::class) {
                                    // An empty object body is read as an empty list.
                                    if (body.isEmpty() || body == "{}") {
                                        val elementType = typeOf<T>().arguments.first().type
                                            ?: throw JsonParseException("typeOf return null")
                                        val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                            Class.forName(elementType.toString())
                                        } else {
                                            String::class.java
                                        }
                                        val type = Types.newParameterizedType(List::class.java, elementClass)
                                        // Decoding the literal [] through the list adapter yields
                                        // an empty list of the element type.
                                        result = MoshiHolder.moshi.adapter<T>(type).fromJson("[]")
                                            ?: throw JsonParseException("moshi fromJson return null json: []")
                                    } else {
                                        // When JsonChecks accepts the body, the list is read from
                                        // its data field; otherwise the whole body is decoded as
                                        // the list.
                                        val arrayDataString = if (JsonChecks.isJson(body)) JSONObject(body).optString("data") else body
                                        val elementType = typeOf<T>().arguments.first().type
                                            ?: throw JsonParseException("typeOf return null")
                                        val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                            Class.forName(elementType.toString())
                                        } else {
                                            String::class.java
                                        }
                                        val type = Types.newParameterizedType(List::class.java, elementClass)
                                        result = MoshiHolder.moshi.adapter<T>(type).fromJson(arrayDataString)
                                            ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                                    }
                                } else {
                                    // For a single object, data is used when it is present and not
                                    // null, otherwise the whole body; a String target gets that
                                    // text without Moshi.
                                    val adapter = MoshiHolder.moshi.adapter(T::class.java)
                                    val json = JSONObject(body)
                                    val content = if (!json.isNull("data")) json.optString("data") else body
                                    result = if (T::class.java == String::class.java) {
                                        content as T
                                    } else {
                                        adapter.fromJson(content)
                                            ?: throw JsonParseException("moshi fromJson return null content: $body")
                                    }
                                }
                            }
                            Logger.d("okhttp result :$result")
                        }
                        continuation.resume(result)
                    } catch (e: Exception) {
                        // Decoding and validation failures are mapped and reported, then rethrown
                        // into the awaiting coroutine, where requestAds' catch or its onError
                        // handler sees them.
                        ErrorReporter.report(ExceptionMapper.map(e))
                        continuation.resumeWithException(e)
                    }
                }
            })
            // Cancelling the coroutine, for example when the activity's scope ends, also cancels
            // the OkHttp call unless it is already cancelled.
            continuation.invokeOnCancellation {
                if (!call.isCanceled) {
                    call.cancel()
                }
            }
        } catch (e: Exception) {
            // Setup failures resume with a ResponseException carrying the message, or an empty one
            // when it has none.
            continuation.resumeWithException(ResponseException(e.message ?: ""))
        }
    }
