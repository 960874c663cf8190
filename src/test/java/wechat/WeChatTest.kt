/*
 * Covers WeChat as the host app uses it: SDK registration, sign-in, messages opened from WeChat,
 * sharing, dialogs and QR login. A fresh WXEntryActivity receives each WeChat callback, and its
 * onResp or onReq passes the result on to the flow that started it, such as WeChatExample's
 * authCode. WeChat is not installed, so flows that would leave the app stop early. The tests check
 * what the app does instead: toasts, dialogs, started activities and recycled bitmaps.
 */
package wechat

import android.content.Intent
import app.bridge.ApiTest
import com.dorrerix.flutter.sdk.flutter_sdk_base.DorrerixFlutterApplication
import com.dorrerix.wechat.WXEntryActivity
import com.dorrerix.wechat.WXManager
import com.dorrerix.wechat.WXQRCodeActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import android.graphics.Bitmap
import app.image.WeChatShare
import example.WeChatExample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** WeChat from the host app's side: registration, sign-in, a message opened from WeChat, customer service. */
@RunWith(RobolectricTestRunner::class)
class WeChatTest : ApiTest() {
    /**
     * Builds and sets up a new entry activity on each call, one per callback, as WeChat would
     * start it.
     */
    private fun entry() = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()

    @Test
    fun initSdkRegistersAndSignInHandsTheCodeOn() {
        (app as DorrerixFlutterApplication).initSdk()
        // initSdk registers WX_APP_ID with WXManager.
        assertEquals(DorrerixFlutterApplication.WX_APP_ID, WXManager.appId)
        val example = WeChatExample()
        example.login()
        // The code in the sign-in response reaches the example through the entry activity.
        entry().onResp(SendAuth.Resp().apply { code = "C1" })
        assertEquals("C1", example.authCode)
    }

    @Test
    fun aMessageFromWeChatOpensItsLink() {
        val req = ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "https://app.example/page?id=7" } }
        val page = entry()
        page.onReq(req)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://app.example/page?id=7", opened.dataString)
        // The link opens with ACTION_VIEW inside this app's package, so no other app handles it.
        assertEquals(app.packageName, opened.`package`)
        assertTrue(page.isFinishing)
        // A message without a link opens nothing and still closes the page.
        val bare = entry()
        bare.onReq(ShowMessageFromWX.Req().apply { message = WXMediaMessage() })
        // null means no activity was started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertTrue(bare.isFinishing)
    }

    @Test
    fun customerServiceAsksBeforeOpeningWeChat() {
        WeChatExample().customerService(host.activity)
        // idle(0) runs posted work so that the dialog is showing.
        host.idle(0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        host.run(listOf("click 确定"))
        // Confirming dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sharingWithoutWeChatUsesUpTheBitmapsAndOpensNothing() {
        (app as DorrerixFlutterApplication).initSdk()
        val bitmaps = List(3) { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888) }
        WeChatShare.instance.shareImage(bitmaps[0], true)
        WeChatShare.instance.shareText("hello", false)
        WeChatExample().sharePage("https://app.example/", bitmaps[1], false)
        WeChatShare.instance.shareMiniProgram("https://app.example/", "gh_000000000000", "pages/index", "Title", bitmaps[2])
        // Each share recycles the bitmap it was handed, even without WeChat, so callers must pass
        // bitmaps they no longer need.
        assertTrue(bitmaps.all { it.isRecycled })
        // No share started an activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theTipsDialogFillsTheWindowAndStaysOnBack() {
        val dialog = WeChatExample().showTips(host.activity)
        // Back does not dismiss the tips dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // The root's layout width is MATCH_PARENT.
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, dialog.binding.root.layoutParams.width)
    }

    @Test
    fun qrLoginHandsTheBackEndsSignatureToWeChatsSdk() {
        WeChatExample().qrLogin(host.activity)
        host.idle(500)
        // single() fails unless the QR page opened exactly once.
        val page = host.startedActivities.map { it.get() }.filterIsInstance<WXQRCodeActivity>().single()
        // The page first asks the server for a signature.
        assertTrue(until { host.server.received.any { it.path == "/login/wx/qrcode/signature" } })
        // With the signature the SDK asks WeChat's server, unreachable here, for the QR code and
        // answers with a failure; a failed signature request would show its own message instead.
        assertTrue(until { ShadowToast.showedToast("登陆失败, 请刷新重试") })
        // The signature-failure toast did not show, so the signature request itself succeeded.
        assertFalse(ShadowToast.showedToast("获取二维码失败, 请重试"))
        page.findViewById<android.view.View>(com.dorrerix.flutter.sdk.flutter_sdk_base.R.id.iv_close)!!.performClick()
        // The close button finishes the page.
        assertTrue(page.isFinishing)
    }
}
