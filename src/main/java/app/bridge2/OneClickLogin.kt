/*
 * Connects Flutter's one-click login host calls to an OneClickAuthClient and reports outcomes back
 * through LoginBridgeHolder.bridge, so initBridge must run before any callback fires. startLogin
 * builds and configures a client, stores it in the authClient field and runs its login in the
 * lifecycle scope. Client errors, coroutine failures and a missing scope all end in
 * finishWithMessage, which releases the client and sends onLoginFailed.
 */
package app.bridge2

import androidx.lifecycle.lifecycleScope
import base.BasePlugin
import login.OneClickAuthClient
import util.launchSafely
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class OneClickLogin : BasePlugin(), OneClickLoginPigeon.LoginHostApi {

    private var authClient: OneClickAuthClient? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
    }

    /**
     * The flag is ignored; cancelling only releases the current client, and nothing is reported to
     * Flutter.
     */
    fun cancelPending(b: Boolean) {
        authClient?.release()
    }

    override fun cancelLogin(b: Boolean) {
        cancelPending(b)
    }

    override fun startLogin(config: OneClickLoginPigeon.LoginConfig) {
        // Throws if no activity is attached, before any client is created or an earlier one
        // released.
        val context = currentActivity()!!
        val authClient = OneClickAuthClient(context)

        // Set callbacks
        authClient.setOnToken { token -> sendToken(token) }
        authClient.setOnError { error -> onErrorMessage(error) }
        authClient.setOnPhoneAuth { requestPhoneAuth() }
        authClient.setOnAuthRefresh { requestAuthRefresh() }
        authClient.setOnPreLogin { requestPreLogin() }
        authClient.setConfig(config)
        // cancelLogin, finishWithMessage and the login coroutine reach the client through this
        // field, not the local. A client from an earlier start is released first.
        this.authClient?.release()
        this.authClient = authClient

        // Start Login
        val coroutineScope = lifecycleOwner()?.lifecycleScope

        if (coroutineScope != null) {
            coroutineScope.launchSafely(
                onError = { e -> onLoginException(e) },
                block = {
                    this@OneClickLogin.authClient?.login()
                }
            )
        } else {
            finishWithMessage("一键登录失败")
        }
    }

    fun onLoginException(e: Throwable) {
        // A null or blank exception message falls back to the fixed failure text, so Flutter
        // always receives a non-blank message.
        val message = e.message?.takeIf { it.isNotBlank() } ?: "一键登录失败"
        finishWithMessage(message)
    }

    fun onErrorMessage(message: String) {
        finishWithMessage(message)
    }

    fun finishWithMessage(message: String) {
        // The field is not cleared, so a later cancel or start calls release on this same client
        // again.
        authClient?.release()
        LoginBridgeHolder.bridge.onLoginFailed(message) { onReleaseDone(it) }
    }

    fun sendToken(token: String) {
        LoginBridgeHolder.bridge.onTokenReceived(token) { onTokenSaved(it) }
    }

    fun requestPhoneAuth() {
        LoginBridgeHolder.bridge.onPhoneAuthRequested { onPrefetchDone(it) }
    }

    fun requestAuthRefresh() {
        LoginBridgeHolder.bridge.onAuthRefreshRequested { onCancelDone(it) }
    }

    fun requestPreLogin() {
        LoginBridgeHolder.bridge.onPreLoginRequested { onAlertDone(it) }
    }

    /**
     * Reply handlers for the Flutter calls above; each ignores its Void reply.
     */
    companion object {
        fun onReleaseDone(v: Void?) {
        }

        fun onTokenSaved(v: Void?) {
        }

        fun onPrefetchDone(v: Void?) {
        }

        fun onCancelDone(v: Void?) {
        }

        fun onAlertDone(v: Void?) {
        }

    }
}
