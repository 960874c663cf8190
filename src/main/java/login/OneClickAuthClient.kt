/*
 * Drives a carrier sign-in. setConfig and the set* callbacks are stored first. login then suspends
 * until the carrier service answers through its success or failure callback, and release closes
 * the carrier's page. Every callback starts as a no-op, so an unset one simply drops its event.
 */
package login

import android.app.Activity
import app.bridge2.OneClickLoginPigeon
import carrier.NumberAuthService
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** One-click sign-in with the carrier's service: the token, or an error message, goes to the callbacks. */
class OneClickAuthClient(activity: Activity) {
    private val service = NumberAuthService(activity)
    private var config: OneClickLoginPigeon.LoginConfig? = null
    private var onToken: (String) -> Unit = {}
    private var onError: (String) -> Unit = {}
    private var onPhoneAuth: () -> Unit = {}
    private var onAuthRefresh: () -> Unit = {}
    private var onPreLogin: () -> Unit = {}

    fun setOnToken(callback: (String) -> Unit) { onToken = callback }
    fun setOnError(callback: (String) -> Unit) { onError = callback }
    fun setOnPhoneAuth(callback: () -> Unit) { onPhoneAuth = callback }
    fun setOnAuthRefresh(callback: () -> Unit) { onAuthRefresh = callback }
    fun setOnPreLogin(callback: () -> Unit) { onPreLogin = callback }

    fun setConfig(config: OneClickLoginPigeon.LoginConfig) {
        this.config = config
    }

    /** Announces the sign-in page, then waits for the carrier's token or failure. */
    suspend fun login() {
        // Without a config, the key sent is empty and the timeout passed below is 5000 ms.
        service.setAuthSdkInfo(config?.secretKey.orEmpty())
        onPreLogin()
        val (token, error) = suspendCancellableCoroutine<Pair<String?, String?>> { cont ->
            service.getLoginToken(config?.timeoutMs ?: 5000L, { cont.resume(it to null) }, { cont.resume(null to it) })
        }
        // A failure without a message still reaches onError, with a fixed fallback text.
        if (token != null) onToken(token) else onError(error ?: "一键登录失败")
    }

    fun release() {
        service.quitLoginPage()
    }
}
