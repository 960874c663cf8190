/*
 * Shows a WeChat login QR code to be scanned on another device and reports the resulting auth
 * code. On creation the activity reads an app id from the intent and fetches a nonce, timestamp
 * and signature from the backend over OkHttp. It passes them to the SDK's IDiffDevOAuth.auth along
 * with an AuthListener. The listener receives the QR image bytes, which are decoded off the main
 * thread and shown, and later the auth result; on success that result is posted on EventBus as an
 * AuthResult and the activity closes. All work runs in one MainScope that onDestroy cancels after
 * detaching the SDK, and the isLoading flag drives the loading dialog from the start of the fetch
 * until the image is shown or an error is reported.
 */
package com.dorrerix.wechat

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.entity.WXQRCodeEntity
import databinding.ActivityWxQrcodeBinding
import result.AuthResult as WXAuthEvent
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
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
import request.GetRequest
import request.RequestOptions
import timber.log.Timber
import ui.LoadingDialog
import util.MoshiHolder
import util.launchSafely
import utils.observeChange
import utils.DeviceUtils
import com.squareup.moshi.Types
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

class WXQRCodeActivity : AppCompatActivity() {

    companion object {}

    /**
     * SDK handle created in onCreate; it stays null when the activity finishes early for a missing
     * app id, so every use goes through a safe call.
     */
    private var diffDevOAuth: IDiffDevOAuth? = null
    private var appId = ""
    /**
     * Created in onCreate only after the app id check passes; fetchQrcode and the listener launch
     * into it, and onDestroy cancels it.
     */
    private var scope: CoroutineScope? = null
    private var authJob: Job? = null
    /**
     * Holds the current image decode so that a newer QR image from the SDK cancels the decode of
     * an older one before it can overwrite the view.
     */
    private var qrcodeJob: Job? = null
    private lateinit var binding: ActivityWxQrcodeBinding
    private val loadingDialog by lazy { LoadingDialog(this) }
    /**
     * Setting true shows the dialog and false dismisses it; the isShowing checks keep a repeated
     * true from showing it twice and a false from dismissing a dialog that is not on screen.
     */
    var isLoading by observeChange(false) { loading ->
        if (loading) {
            if (!loadingDialog.isShowing) {
                loadingDialog.show()
            }
        } else {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.parseColor("#FF111324")
        }
        binding = ActivityWxQrcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without an app id the SDK cannot be called, so the activity shows the default error
        // toast and finishes before any scope or SDK object is created.
        appId = intent.getStringExtra("APP_ID") ?: ""
        if (appId.isEmpty()) {
            showError()
            Timber.d("appId 为空")
            finish()
            return
        }

        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()
        // The scope must exist before fetchQrcode runs, because fetchQrcode launches through
        // scope?. and would return null and start nothing if it were still unset.
        scope = MainScope()
        authJob?.cancel()
        authJob = fetchQrcode(appId)
        binding.ivClose.setOnClickListener {
            finish()
        }
        WXManager.logMessage("WXQRCodeActivity onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        WXManager.logMessage("WXQRCodeActivity onDestroy")
        // Removing the listeners before detaching keeps AuthListener, which holds this activity,
        // from getting callbacks after destruction.
        diffDevOAuth?.removeAllListeners()
        diffDevOAuth?.detach()
        // Cancelling the scope also cancels authJob, qrcodeJob and any pending fetchSignature; the
        // OkHttp call is then cancelled through invokeOnCancellation.
        scope?.cancel()
    }

    /**
     * The loading dialog goes up here and stays until showQrcode or showError clears it; any
     * failure in the signature fetch or the auth call lands in onError and shows the default
     * toast.
     */
    private fun fetchQrcode(appId: String): Job? {
        return scope?.launchSafely(onError = {
            Timber.e(it, "getQRCode failed")
            showError()
        }) {
            isLoading = true
            // The signature request runs on the IO dispatcher, and the SDK auth call then runs
            // back on the main thread with the three returned fields.
            val signature = withContext(Dispatchers.IO) {
                fetchSignature()
            }
            diffDevOAuth?.auth(
                appId,
                "snsapi_userinfo",
                signature.nonceStr,
                signature.timestamp,
                signature.signature,
                AuthListener(this@WXQRCodeActivity)
            )
        }
    }

    /**
     * Receives the SDK callbacks and sends each result back to the activity's scope, views and
     * showError.
     */
    private class AuthListener(private val activity: WXQRCodeActivity) : OAuthListener {

        override fun onAuthGotQrcode(qrcodePath: String?, imgBuf: ByteArray?) {
            Timber.tag("OAuthListener").i("imgBuf  ->  $imgBuf")
            if (imgBuf != null) {
                activity.qrcodeJob?.cancel()
                activity.qrcodeJob = activity.scope?.launchSafely(onError = {
                    if (it !is CancellationException) {
                        showError("获取二维码失败, 请刷新重试")
                    }
                }) {
                    activity.showQrcode(imgBuf)
                }
            } else {
                // A null buffer also cancels any running decode so that an older image is not
                // shown after the error.
                activity.qrcodeJob?.cancel()
                showError("获取二维码失败, 请刷新重试")
            }
        }

        override fun onQrcodeScanned() {
            Timber.tag("OAuthListener").i("onQrcodeScanned")
        }

        /**
         * Only WechatAuth_Err_OK with a non-null authCode returns early; every other outcome,
         * including OK with a null code, falls through to the log and the generic failure toast
         * below.
         */
        override fun onAuthFinish(code: OAuthErrCode?, authCode: String?) {
            WXManager.logMessage("WXQRCodeActivity onAuthFinish errCode: ${code}, authCode: $authCode")
            Timber.tag("OAuthListener").i("onAuthFinish,OAuthErrCode->$code ,authCode->$authCode")
            val message = when (code) {
                OAuthErrCode.WechatAuth_Err_OK -> {
                    if (authCode != null) {
                        "登录成功,code=$authCode".apply {
                            // The auth code leaves this screen only through this EventBus event;
                            // whoever started the activity must subscribe to AuthResult to receive
                            // it.
                            EventBus.getDefault().post(WXAuthEvent(authCode))
                            activity.finish()
                            Timber.tag("OAuthListener").i(this)
                            return
                        }
                    } else {
                        "登录成功,code=$authCode"
                    }
                }

                OAuthErrCode.WechatAuth_Err_NormalErr -> {
                    "登录失败,一般错误"
                }

                // Network errors show their own toast here and then the generic one at the end of
                // the method, so two toasts appear in a row.
                OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                    "登录失败,网络错误".apply {
                        showError(this)
                    }
                }

                OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> {
                    "json解码失败"
                }

                // Timeouts work the same way as network errors: a specific toast here and then the
                // generic one below.
                OAuthErrCode.WechatAuth_Err_Timeout -> {
                    "登录失败，超时错误".apply {
                        showError(this)
                    }
                }

                OAuthErrCode.WechatAuth_Err_Cancel -> {
                    "用户取消"
                }

                else -> {
                    ""
                }
            }
            // The message chosen by the when block is only logged; the user sees the fixed text
            // passed to showError.
            Timber.tag("OAuthListener").i(message)
            showError("登陆失败, 请刷新重试")
        }

        /**
         * Sends errors to the activity, which also clears the loading dialog.
         */
        private fun showError(errorMessage: String? = null) {
            activity.showError(errorMessage)
        }
    }

    /**
     * Decoding runs on the IO dispatcher, and the bitmap is set on the main thread because the
     * coroutine returns to the MainScope dispatcher.
     */
    private suspend fun showQrcode(imgBuf: ByteArray) {
        val bitmap = withContext(Dispatchers.IO) {
            BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
        }
        binding.ivQrcode.setImageBitmap(bitmap)
        // The dialog is cleared only after a successful decode; a failed decode reaches showError
        // through the qrcodeJob error handler instead.
        isLoading = false
    }

    /**
     * Turns OkHttp's enqueue callback into a suspending call; the continuation resumes once, with
     * the parsed entity or with the first exception thrown while handling the response.
     */
    private suspend fun fetchSignature(): WXQRCodeEntity {
        val options = RequestOptions("/login/wx/qrcode/signature", emptyMap(), true, false)

        val httpRequest = GetRequest(options)
        return suspendCancellableCoroutine { cont ->
            try {
                val httpCall = httpRequest.newCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Timber.d("networklog onFailure")
                        cont.resumeWithException(ResponseException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Timber.d("networklog onResponse code: ${response.code()}")
                        val config = httpRequest.context()
                        Timber.d("networklog HandleResponseUtil handle code: ${response.code()}")
                        // Any failed status other than 500 ends here without reading the body, so
                        // the response is closed explicitly; for example, a 404 resumes with
                        // ResponseException carrying the HTTP reason phrase.
                        if (!response.isSuccessful && response.code() != 500) {
                            response.close()
                            cont.resumeWithException(ResponseException(response.message()))
                            return
                        }
                        try {
                            Timber.d("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                            val url = response.request().url()
                            // Reading the body with string() consumes and closes it, so every
                            // later step works on this copy.
                            val body = response.body()?.string() ?: ""
                            val entityClass: KClass<*> = WXQRCodeEntity::class
                            val isAnyType = entityClass == Any::class
                            val result: Any?
                            if (body.isEmpty() && isAnyType) {
                                result = Any() as WXQRCodeEntity
                            } else {
                                if (body.isEmpty()) {
                                    throw ResponseException("response 数据为空")
                                }
                                // A 500 is handled only when its body is JSON in the error shape
                                // HandleResponseUtil recognises; any other 500 becomes
                                // ServerErrorException with code 500.
                                if (response.code() == 500) {
                                    if (!JsonChecks.isJson(body) || !HandleResponseUtil.isErrorResponse(JSONObject(body))) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }
                                    HandleResponseUtil.handleResponse(body, config.handleError, url)
                                } else if (JsonChecks.isJson(body)) {
                                    HandleResponseUtil.handleResponse(body, config.handleError, url)
                                }
                                // Encrypted responses wrap the payload as {"sign": ..., "data":
                                // ...}; a bad signature or a decrypted qzRequestId that differs
                                // from this request's id both raise ServerErrorException.
                                if (config.isEncrypted) {
                                    // encrypted payload: verify the signature, decrypt, then match the request id
                                    val json = JSONObject(body)
                                    val sign = json.optString("sign")
                                    val securityData = json.optString("data")
                                    if (!SecurityUtil.verifySignature(securityData, sign)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }
                                    val decrypted = JSONObject(SecurityUtil.decryptString(securityData))
                                    if (decrypted.optString("qzRequestId") != config.requestId) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }
                                    // The decrypted object has its own data field, and that inner
                                    // string is what Moshi parses into the entity.
                                    val data = decrypted.optString("data")
                                    if (entityClass == List::class) {
                                        val elementType = typeOf<WXQRCodeEntity>().arguments.first().type
                                        result = if (elementType == null) {
                                            null
                                        } else {
                                            val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                                Class.forName(elementType.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val type = Types.newParameterizedType(List::class.java, elementClass)
                                            MoshiHolder.moshi.adapter<Any>(type).fromJson(data)
                                        }
                                    } else {
                                        result = MoshiHolder.moshi.adapter(WXQRCodeEntity::class.java).fromJson(data)
                                    }
                                    // A null from Moshi, for example when data is the JSON literal
                                    // null, becomes a JsonParseException and is not returned as a
                                    // missing entity.
                                    if (result == null) {
                                        throw JsonParseException("moshi fromJson return null json: $data")
                                    }
                                } else {
                                    if (entityClass == Any::class) {
                                        result = Any() as WXQRCodeEntity
                                    } else if (entityClass == List::class) {
                                        if (body.isEmpty() || body == "{}") {
                                            val elementType = typeOf<WXQRCodeEntity>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")
                                            val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                                Class.forName(elementType.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val type = Types.newParameterizedType(List::class.java, elementClass)
                                            result = MoshiHolder.moshi.adapter<Any>(type).fromJson("[]")
                                                ?: throw JsonParseException("moshi fromJson return null json: []")
                                        } else {
                                            val arrayDataString = if (JsonChecks.isJson(body)) {
                                                JSONObject(body).optString("data")
                                            } else {
                                                body
                                            }
                                            val elementType = typeOf<WXQRCodeEntity>().arguments.first().type
                                                ?: throw JsonParseException("typeOf return null")
                                            val elementClass = if (elementType.toString() != String::class.qualifiedName) {
                                                Class.forName(elementType.toString())
                                            } else {
                                                String::class.java
                                            }
                                            val type = Types.newParameterizedType(List::class.java, elementClass)
                                            result = MoshiHolder.moshi.adapter<Any>(type).fromJson(arrayDataString)
                                                ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                                        }
                                    } else {
                                        // Plain responses are parsed from the data field when it
                                        // is present and not null, and otherwise from the whole
                                        // body; for {"data":{...},"code":0} only the inner object
                                        // reaches the adapter.
                                        val adapter = MoshiHolder.moshi.adapter(WXQRCodeEntity::class.java)
                                        val json = JSONObject(body)
                                        val content = if (!json.isNull("data")) {
                                            json.optString("data")
                                        } else {
                                            body
                                        }
                                        result = if (entityClass.java == String::class.java) {
                                            content as WXQRCodeEntity
                                        } else {
                                            adapter.fromJson(content)
                                                ?: throw JsonParseException("moshi fromJson return null content: $body")
                                        }
                                    }
                                }
                                Timber.d("okhttp result :$result")
                            }
                            cont.resume(result as WXQRCodeEntity)
                        } catch (e: Exception) {
                            // Each parse or validation failure is reported through ErrorReporter
                            // after ExceptionMapper converts it, then passed on to the suspended
                            // caller, which in fetchQrcode ends in onError.
                            ErrorReporter.report(ExceptionMapper.map(e))
                            cont.resumeWithException(e)
                        }
                    }
                })
                // Cancelling the coroutine, for example when onDestroy cancels the scope, also
                // cancels the HTTP call so that no callback works on a finished request.
                cont.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            } catch (e: Exception) {
                // Errors thrown while building or enqueuing the call resume the caller with a
                // ResponseException carrying only the message; an empty string is used when the
                // message is null.
                cont.resumeWithException(ResponseException(e.message ?: ""))
            }
        }
    }

    /**
     * Logs the failure, shows the given text or a default message as a toast, and clears the
     * loading dialog; both the activity and AuthListener call it on every error path.
     */
    fun showError(errorMessage: String? = null) {
        WXManager.logMessage("WXQRCodeActivity failed $errorMessage")
        DeviceUtils.showToast(this, errorMessage ?: "获取二维码失败, 请重试")
        isLoading = false
    }
}
