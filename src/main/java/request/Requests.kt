package request

import com.dorrerix.security.SecurityUtil
import network.ApiConfig
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.UUID

/**
 * One request: url (absolute, or relative to the API base URL), its params, whether a business
 * error is shown to the user (handleError), whether the exchange is encrypted, and its id, which
 * an encrypted reply must echo.
 */
class RequestOptions @JvmOverloads constructor(
    val url: String,
    val params: Map<String, Any?> = emptyMap(),
    val handleError: Boolean = true,
    val isEncrypted: Boolean = false,
    val okHttpClient: OkHttpClient = ApiConfig.client,
) {
    val requestId: String = UUID.randomUUID().toString()
}

abstract class HttpRequest(private val options: RequestOptions) {
    fun context(): RequestOptions = options

    fun newCall(): Call {
        val request = build(ApiConfig.resolve(options.url)).newBuilder()
            .header("qz-request-id", options.requestId)
            .header("qz-encrypt", if (options.isEncrypted) "1" else "0")
            .build()
        return options.okHttpClient.newCall(request)
    }

    protected abstract fun build(url: HttpUrl): Request
}

/** Params go into the query string. */
class GetRequest(options: RequestOptions) : HttpRequest(options) {
    override fun build(url: HttpUrl): Request {
        val withParams = url.newBuilder()
        context().params.forEach { (key, value) -> withParams.addQueryParameter(key, value?.toString() ?: "") }
        return Request.Builder().url(withParams.build()).get().build()
    }
}

/** Params go as a JSON body; encrypted, the body is {"data": <encrypted JSON>}. */
class PostRequest(options: RequestOptions) : HttpRequest(options) {
    override fun build(url: HttpUrl): Request {
        var body = JSONObject(context().params).toString()
        if (context().isEncrypted) {
            body = JSONObject().put("data", SecurityUtil.encryptString(body)).toString()
        }
        return Request.Builder().url(url).post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body)).build()
    }
}
