// Stand-in for the captcha service (not served): a verification that always passes and answers
// with a token for the action and phone, as the service's token would identify them.
package captcha

import android.app.Activity
import java.util.UUID

object CaptchaService {
    fun verify(activity: Activity, action: String, phone: String?, callback: (String?) -> Unit) {
        callback("captcha:$action:${phone ?: ""}:${UUID.randomUUID()}")
    }
}
