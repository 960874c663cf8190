// Stand-in for the carrier's one-click sign-in service (a sign-in service; not served): it checks
// the app's secret and answers with a token for this device, as the carrier would after the user
// confirms the number.
package carrier

import android.content.Context
import java.util.UUID

class NumberAuthService(private val context: Context) {
    private var secret = ""

    fun setAuthSdkInfo(secret: String) {
        this.secret = secret
    }

    fun getLoginToken(timeoutMs: Long, onToken: (String) -> Unit, onFailure: (String) -> Unit) {
        if (secret.isBlank()) onFailure("一键登录失败：未配置密钥") else onToken("carrier:${context.packageName}:${UUID.randomUUID()}")
    }

    fun quitLoginPage() {
    }
}
