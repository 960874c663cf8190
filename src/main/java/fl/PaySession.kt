package fl

import android.app.Activity
import fl.OrderStatusChecker.PaymentStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import network.ErrorReporter
import org.greenrobot.eventbus.EventBus
import result.PayResult
import util.launchSafely

/**
 * A WeChat app payment waiting for its outcome. When WeChat reports success, the back end is asked
 * whether the order is paid, and the answer is posted as the pay event.
 */
class PaySession(val orderNo: String, val baseUrl: String, activity: Activity) {
    fun complete() {
        GlobalScope.launchSafely(onError = { EventBus.getDefault().post(buildResult(null)) }) {
            val status = OrderStatusChecker.queryOrderStatus(orderNo, baseUrl, "${ErrorReporter.baseUrl()}/goods")
            EventBus.getDefault().post(buildResult(status))
        }
    }

    companion object {
        fun buildResult(status: PaymentStatus?): PayResult = when (status) {
            PaymentStatus.PAID -> PayResult.success()
            PaymentStatus.UNPAID -> PayResult(-2, "支付取消")
            else -> PayResult(-1, "支付结果未知，请稍后确认")
        }
    }
}
