package example

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import app.image.WeChatShare
import com.dorrerix.flutter.sdk.flutter_sdk_base.DorrerixFlutterApplication
import com.dorrerix.wechat.WXManager
import com.dorrerix.wechat.WXQRCodeActivity
import fl.WechatTipsDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import result.AuthResult

/**
 * What a host app writes for WeChat: sign-in, whose code WeChat hands back through WXEntryActivity,
 * QR sign-in on another device, sharing a page, the tips dialog and the customer-service chat. The Application's initSdk has registered the app with WeChat.
 */
class WeChatExample {
    var authCode: String? = null

    fun login() {
        awaitAuth()
        WXManager.requestLogin()
    }

    /** Sign-in on another device: the QR code that WeChat's server makes for the back end's signature. */
    fun qrLogin(context: Context) {
        awaitAuth()
        context.startActivity(Intent(context, WXQRCodeActivity::class.java).putExtra("APP_ID", DorrerixFlutterApplication.WX_APP_ID))
    }

    private fun awaitAuth() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onAuth(result: AuthResult) {
        authCode = result.code
        EventBus.getDefault().unregister(this)
    }

    fun sharePage(url: String, thumb: Bitmap, toTimeline: Boolean) = WeChatShare.instance.shareWebpage(url, "Title", "Text", thumb, toTimeline)

    fun showTips(context: Context) = WechatTipsDialog(context).apply { show() }

    fun customerService(context: Context) = WXManager.showOpenCustomerServiceDialog(context, "ww0000000000000000", "https://work.weixin.qq.com/kfid/kf0000")
}
