/*
 * Shows the ETA cashier page and turns the way the user leaves it into one EtaResult for
 * EtaPayManager. onCreate loads the credential URL in a WebView and exposes Bridge to the page as
 * EtaPay. A successful mini-program launch from Bridge sets a flag, which makes the next onResume
 * query the order status. Callers build the Intent with newIntent.
 */
package com.dorrerix.wechat.eta

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.app.AppCompatActivity
import applet.EtaClient
import applet.EtaWxAppletParams
import kotlinx.coroutines.launch

/**
 * The ETA cashier: the credential's page in a WebView. The page opens a WeChat mini program through
 * window.EtaPay.openMiniProgram; when the user comes back the order's status is asked (2 is paid),
 * and leaving the page unpaid, whichever way it closes, reports a cancelled payment. The result
 * goes to EtaPayManager once.
 */
class EtaPayActivity : AppCompatActivity() {
    /**
     * Set on the first report; later calls, including the one from onDestroy after finish(),
     * return early.
     */
    private var reported = false
    /**
     * True only between a successful mini-program launch and the next onResume.
     */
    private var leftForMiniProgram = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        web.addJavascriptInterface(Bridge(), "EtaPay")
        web.loadUrl(intent.getStringExtra(EXTRA_CREDENTIAL).orEmpty())
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the check, so only the first resume after leaving for the mini program
        // queries the status.
        if (leftForMiniProgram) {
            leftForMiniProgram = false
            checkPaid()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        report(EtaResult.cancelled())
    }

    override fun onDestroy() {
        // However the cashier closes, an unreported payment ends cancelled.
        if (!isChangingConfigurations) report(EtaResult.cancelled())
        super.onDestroy()
    }

    private fun checkPaid() {
        val orderNo = intent.getStringExtra(EXTRA_ORDER_NO).orEmpty()
        val goodsUrl = intent.getStringExtra(EXTRA_GOODS_URL).orEmpty()
        lifecycleScope.launch {
            // Any failed query counts as unpaid. An unpaid result reports nothing, so the page
            // stays open until the user tries again or leaves it.
            val paid = runCatching { EtaClient(goodsUrl).queryOrderStatus(orderNo) == PAID }.getOrDefault(false)
            if (paid) report(EtaResult.success())
        }
    }

    private fun report(result: EtaResult) {
        if (reported) return
        reported = true
        EtaPayManager.reportResult(result)
        finish()
    }

    private inner class Bridge {
        @JavascriptInterface
        fun openMiniProgram(userName: String, path: String, universalLink: String, programType: Int) {
            // WebView calls JavascriptInterface methods on a background thread, so the flag update
            // and report run on the UI thread.
            runOnUiThread {
                leftForMiniProgram = EtaPayManager.openMiniProgram(EtaWxAppletParams(userName, path, universalLink, programType))
                // A failed launch ends the payment with fail rather than cancelled.
                if (!leftForMiniProgram) report(EtaResult.fail(1110, "打开小程序失败"))
            }
        }
    }

    companion object {
        private const val EXTRA_CREDENTIAL = "credential"
        private const val EXTRA_ORDER_NO = "orderNo"
        private const val EXTRA_GOODS_URL = "goodsUrl"
        private const val PAID = 2

        fun newIntent(context: Context, credential: String, orderNo: String, goodsUrl: String): Intent =
            Intent(context, EtaPayActivity::class.java).putExtra(EXTRA_CREDENTIAL, credential)
                .putExtra(EXTRA_ORDER_NO, orderNo).putExtra(EXTRA_GOODS_URL, goodsUrl)
    }
}
