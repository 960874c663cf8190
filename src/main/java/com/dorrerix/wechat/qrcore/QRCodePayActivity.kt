/*
 * Shows a payment QR code, with its price, title and tips, from a QRCodePayInfo whose JSON is
 * passed in the intent. While the page is open it subscribes to EventBus and finishes when a
 * successful PayResult arrives. The close button and the back key first wait for a confirm dialog
 * through awaitConfirm. Every exit in this class posts a ClosePageEvent before or after finishing:
 * success, a failed QR code, or a confirmed close or back.
 */
package com.dorrerix.wechat.qrcore

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import databinding.QrCodePayBinding
import com.dorrerix.wechat.entity.QRCodePayInfo
import events.ClosePageEvent
import qrcode.QrCodeGenerator
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import result.PayResult
import ui.ConfirmDialog
import util.MoshiHolder
import util.format
import util.launchSafely
import utils.DeviceUtils
import kotlin.coroutines.resume

class QRCodePayActivity : AppCompatActivity() {

    /** 启动二维码支付页，json 为 [QRCodePayInfo] 的 JSON。 */
    companion object Launcher {
        /**
         * The JSON travels under the "extra_info" key, which populateViews reads back.
         */
        fun launch(context: Context, json: String) {
            val intent = Intent(context, QRCodePayActivity::class.java)
            intent.putExtra("extra_info", json)
            try {
                context.startActivity(intent)
            } catch (e: AndroidRuntimeException) {
                // 非 Activity context 缺 FLAG_ACTIVITY_NEW_TASK 时补上后重试
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    private lateinit var binding: QrCodePayBinding
    /**
     * Assigned in populateViews and read by awaitConfirm for the dialog texts, so it must be set
     * before any confirm dialog opens.
     */
    private lateinit var info: QRCodePayInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏设为白色
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#FFFFFF")
        }

        binding = QrCodePayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Undone in onDestroy; while registered, onEvent receives PayResult events on the main
        // thread.
        EventBus.getDefault().register(this)
        // 关闭按钮：确认后关闭页面
        binding.confirmButton.setOnClickListener {
            // Waiting for the dialog suspends inside lifecycleScope, which is cancelled when the
            // activity is destroyed; only a confirm posts ClosePageEvent and finishes.
            lifecycleScope.launchSafely {
                if (awaitConfirm()) {
                    EventBus.getDefault().post(ClosePageEvent())
                    finish()
                }
            }
        }
        populateViews()
    }

    private fun populateViews() {
        // Both !! assertions throw NullPointerException if the extra is missing or the JSON parses
        // to null.
        val jsonStr = intent.getStringExtra("extra_info")!!
        val adapter = MoshiHolder.moshi.adapter<QRCodePayInfo>(QRCodePayInfo::class.java)
        info = adapter.fromJson(jsonStr)!!
        binding.priceText.text = "¥${(info.price / 100).format(2)}"
        val qrCode = QrCodeGenerator.generate(info.url, 300, 300, null, null)
        // A null bitmap means no code could be generated; the page shows a toast, posts
        // ClosePageEvent and finishes instead of showing an empty image.
        if (qrCode == null) {
            DeviceUtils.showToast(this, "生成二维码失败")
            EventBus.getDefault().post(ClosePageEvent())
            finish()
            return
        }
        binding.qrImage.setImageBitmap(qrCode)
        binding.tipsText.text = info.tips
        binding.titleText.text = info.title
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /** 支付成功后关闭页面。 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayResult) {
        // A failed result leaves the page open; only a successful one closes it.
        if (event.isSuccess) {
            EventBus.getDefault().post(ClosePageEvent())
            finish()
        }
    }

    /** 返回键：先弹挽留确认框，确认后才返回。 */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The back press is deferred into a coroutine, and the inherited back behaviour runs only
        // after the user confirms; declining leaves the page as it is.
        lifecycleScope.launchSafely {
            if (awaitConfirm()) {
                super.onBackPressed()
                EventBus.getDefault().post(ClosePageEvent())
            }
        }
    }

    /** 显示挽留确认框，挂起等待用户选择（是=true，否=false）。 */
    private suspend fun awaitConfirm(): Boolean = suspendCancellableCoroutine { cont ->
        ConfirmDialog(
            this,
            info.leaveDialogTitle,
            info.leaveDialogLeft,
            info.leaveDialogRight,
            onConfirm = { cont.resume(true) },
            onCancel = { cont.resume(false) },
        ).show()
    }
}
