/*
 * Fetches one order's payment state with a single suspending GET and reduces every outcome to
 * three values. The result is PAID only when the decoded body's success entry is exactly true, and
 * UNPAID for any other decoded map. It is UNKNOWN when creating the call, the request itself or
 * the cast to a map throws.
 */
package fl

import kotlinx.coroutines.suspendCancellableCoroutine
import network.ResponseException
import pay.CallCanceller
import pay.OkHttpCallback
import request.GetRequest
import request.RequestOptions
import kotlin.coroutines.resumeWithException

/** Asks the back end whether an order is paid: GET <base>/order/<orderNo>/status, {"success": true} when paid. */
object OrderStatusChecker {
    enum class PaymentStatus { PAID, UNPAID, UNKNOWN }

    suspend fun queryOrderStatus(orderNo: String, baseUrl: String, defaultGoodsUrl: String): PaymentStatus {
        // An empty baseUrl falls back to defaultGoodsUrl. For example, with "" and orderNo 42 the
        // URL becomes <defaultGoodsUrl>/order/42/status.
        val request = GetRequest(RequestOptions("${baseUrl.ifEmpty { defaultGoodsUrl }}/order/$orderNo/status", emptyMap(), false, false))
        return try {
            val response = suspendCancellableCoroutine<Any> { continuation ->
                try {
                    val call = request.newCall()
                    call.enqueue(OkHttpCallback(continuation, request))
                    continuation.invokeOnCancellation(CallCanceller(call))
                } catch (e: Exception) {
                    continuation.resumeWithException(ResponseException(e.message ?: ""))
                }
            } as Map<*, *>
            if (response["success"] == true) PaymentStatus.PAID else PaymentStatus.UNPAID
        } catch (e: Exception) {
            PaymentStatus.UNKNOWN
        }
    }
}
