/*
 * Exercises every channel of the pay host API through the host's message channel: support queries,
 * the one-payment-at-a-time lock, and how each channel ends a payment. pay sends payOrder without
 * waiting, so a test can act on dialogs, activities or the server while the reply is pending, then
 * read it with result. Replies share one shape of channel, success flag, message and code, where
 * 1001 marks a cancellation and 1000 a payment refused while another runs.
 */
package pay

import android.app.Activity
import app.bridge.ApiTest
import app.image.QrCodePayRepository
import com.dorrerix.wechat.WXEntryActivity
import com.dorrerix.wechat.eta.EtaPayActivity
import com.dorrerix.wechat.qrcore.QRCodePayActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import example.ExampleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

private const val API = "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi"

/** flutter_sdk_pay: PayHostApi → PayPlugin, through FlutterSdkPayPlugin on the stand-in engine. */
@RunWith(RobolectricTestRunner::class)
class PayApiTest : ApiTest() {
    /**
     * Returns the pending reply; the empty third argument comes before extra.
     */
    private fun pay(channel: String, orderNo: String, extra: String = "") = host.send("$API.payOrder", listOf(channel, orderNo, "", extra))


    /**
     * Entries whose get() is null are dropped by filterIsInstance, and the most recently opened
     * activity of type T wins.
     */
    private inline fun <reified T : Activity> opened(): T? = host.startedActivities.map { it.get() }.filterIsInstance<T>().lastOrNull()

    @Test
    fun isSupportAnswersPerChannel() {
        // extra is JSON text; canSwitch false is what turns plain "wechat" from supported to
        // unsupported.
        val support = listOf("alipay" to "", "eta" to "", "wechatQRCode" to "", "wechat" to "", "wechat" to "{\"canSwitch\":false}",
            "wechatMini" to "", "paypal" to "").map { (channel, extra) -> (host.call("$API.isSupport", listOf(channel, extra)) as List<*>)[0] }
        // WeChat is not installed here: it is offered only where the QR code may stand in for it.
        assertEquals(listOf(true, true, true, true, false, false, false), support)
    }

    @Test
    fun alipayEndsCancelledAndOnePaymentRunsAtATime() {
        // The QR payment stays open, so the next request finds a payment running.
        val qr = pay("wechatQRCode", "Q1")
        host.idle(100)
        // While it is open, Alipay is refused with code 1000 instead of being queued.
        assertEquals(listOf("alipay", false, "支付进行中，请稍后再试", "1000"), result(pay("alipay", "A1")))
        // Closing the QR page asks for confirmation; choosing Wait keeps the page open and the
        // reply pending.
        host.run(listOf("click 关闭", "click Wait"))
        host.idle(300)
        assertTrue(!qr.replied && !opened<QRCodePayActivity>()!!.isFinishing)
        // Give up ends the QR payment with 1001 and frees the lock for the next Alipay attempt.
        host.run(listOf("click 关闭", "click Give up"))
        assertEquals("1001", result(qr)[3])
        // The Alipay stand-in answers unpaid: the user left the cashier.
        assertEquals(listOf("alipay", false, "用户中途取消", "1001"), result(pay("alipay", "A2")))
        // The "alipay" channel is sent to the server as payChannel "alipay_app".
        assertTrue(host.server.received.any { it.path == "/goods/order" && it.params.optString("payChannel") == "alipay_app" })
    }

    @Test
    fun theQrCodePageShowsTheOrderAndAPaidOrderAnswersSuccess() {
        // Plain "wechat" without canSwitch false opens the QR page, and the reply names the
        // channel wechatQRCode.
        val qr = pay("wechat", "Q2")
        host.idle(200)
        val page = opened<QRCodePayActivity>()!!
        assertTrue(page.findViewById<android.widget.TextView>(com.dorrerix.flutter.sdk.flutter_sdk_base.R.id.price_text)!!.text.contains("9.90"))
        // Once the order is marked paid, polling finds it, the reply reports success and the page
        // finishes.
        host.server.paidOrders += "Q2"
        assertEquals(listOf("wechatQRCode", true, "", "0"), result(qr))
        assertTrue(page.isFinishing)
    }

    /**
     * Collects every PayResult posted on the default EventBus.
     */
    class PaidEvents { val seen = mutableListOf<result.PayResult>(); @org.greenrobot.eventbus.Subscribe fun on(e: result.PayResult) { seen += e } }

    @Test
    fun overlappingStatusChecksReportAPaidQrOrderOnce() {
        val events = PaidEvents().also { org.greenrobot.eventbus.EventBus.getDefault().register(it) }
        // Two status checks are started by hand right after polling begins, so they overlap with
        // each other and with the poll.
        val polling = QrCodePayRepository().QrCodePayLifecycleObserver()
        host.server.paidOrders += "Q3"
        polling.startPolling("Q3", host.activity, "")
        polling.checkPayStatus()
        polling.checkPayStatus()
        until { events.seen.isNotEmpty() }
        // until waits for the first event; idle(300) then gives any duplicate time to arrive
        // before counting.
        host.idle(300)
        polling.stopPolling()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(events)
        assertEquals(1, events.seen.size)
    }

    @Test
    fun wechatAnswersThroughWxEntryActivity() {
        val paying = pay("wechat", "W1", "{\"canSwitch\":false}")
        host.idle(300)
        host.server.paidOrders += "W1"
        // A new WXEntryActivity carries the WeChat response, the way WeChat would start it.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // errCode 0 with the order paid answers success with code "0".
        entry.onResp(PayResp().apply { errCode = 0 })
        assertEquals(listOf("wechat", true, "", "0"), result(paying))
        val cancelled = pay("wechat", "W2", "{\"canSwitch\":false}")
        host.idle(300)
        // errCode -2 ends the payment with 1001.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = -2 })
        assertEquals("1001", result(cancelled)[3])
    }

    @Test
    fun theMiniProgramAsksWhetherThePaymentIsDoneThenChecksTheOrder() {
        val paying = pay("wechatMini", "M1", "{\"canSwitch\":false}")
        host.idle(100)
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
        host.server.paidOrders += "M1"
        host.run(listOf("click 已支付"))
        // The paid answer is confirmed against the server, and success here carries an empty code,
        // unlike wechat's "0".
        assertEquals(listOf("wechatMini", true, "", ""), result(paying))
        val unpaid = pay("wechatMini", "M2", "{\"canSwitch\":false}")
        host.run(listOf("click 未支付"))
        // Choosing the unpaid button ends with 1001.
        assertEquals(listOf("wechatMini", false, "", "1001"), result(unpaid))
    }

    @Test
    fun etaOpensItsCashierAndLeavingItEitherWayCancels() {
        val paying = pay("eta", "E1")
        until { opened<EtaPayActivity>() != null }
        val cashier = opened<EtaPayActivity>()!!
        // The cashier's WebView is the first child of the content view and loads the cashier URL
        // with the order number as orderNo.
        assertEquals("https://cashier.service.example/eta?orderNo=E1", shadowOf(cashier.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.webkit.WebView).lastLoadedUrl)
        host.run(listOf("back"))
        assertEquals(listOf("eta", false, "取消支付", "1001"), result(paying))
        // Closed without Back, the cashier still reports, so the next payment goes ahead.
        val again = pay("eta", "E2")
        until { opened<EtaPayActivity>() != null }
        opened<EtaPayActivity>()!!.finish()
        // finish() without Back still answers cancel.
        assertEquals(listOf("eta", false, "取消支付", "1001"), result(again))
        // The lock is free again: the Alipay payment runs and ends with its own cancel.
        assertEquals(listOf("alipay", false, "用户中途取消", "1001"), result(pay("alipay", "A1")))
    }

    @Test
    fun payGoodsRepliesAndSubscriptionsOpenInThePlayStore() {
        val reply = host.call("$API.payGoods", listOf("google", "g1", 100, "", "")) as List<*>
        // payGoods replies at once with a tagged value whose fields list holds code 1000 at index
        // 3.
        assertEquals("1000", ((reply[0] as ExampleHost.Tagged).fields as List<*>)[3])
        host.call("$API.manageSubscriptions", emptyList<Any>())
        // manageSubscriptions starts the Play Store subscriptions page from the application.
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(app).nextStartedActivity.dataString)
    }
}
