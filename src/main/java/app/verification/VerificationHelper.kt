package app.verification

import android.app.Activity
import captcha.CaptchaService
import thread.MainThread

/** Runs the captcha for an action (and phone) on the main thread; callback gets its token, or null. */
object VerificationHelper {
    fun verifyCode(activity: Activity, action: String, callback: (Any?) -> Unit) = verifyCode(activity, action, null, callback)

    fun verifyCode(activity: Activity, action: String, mobile: String?, callback: (Any?) -> Unit) {
        MainThread.post { CaptchaService.verify(activity, action, mobile) { token -> callback(token) } }
    }
}
