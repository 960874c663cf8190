package example

import android.content.Context
import com.dorrerix.wechat.WXManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import result.AuthResult

/**
 * What a host app writes for WeChat: sign-in, whose code WeChat hands back through WXEntryActivity,
 * and the customer-service chat. The Application's initSdk has registered the app with WeChat.
 */
class WeChatExample {
    var authCode: String? = null

    fun login() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        WXManager.requestLogin()
    }

    @Subscribe
    fun onAuth(result: AuthResult) {
        authCode = result.code
        EventBus.getDefault().unregister(this)
    }

    fun customerService(context: Context) = WXManager.showOpenCustomerServiceDialog(context, "ww0000000000000000", "https://work.weixin.qq.com/kfid/kf0000")
}
