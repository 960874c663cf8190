/*
 * Bridges the app's payment gateway interface to Google Play Billing. Purchases run in stages:
 * connect, read the active subscriptions, fetch payment parameters from the server, have
 * playClient query the product and launch the flow, then confirm the result with the server from
 * onPurchasesUpdated. A single in-flight payment is tracked in the pending* fields, and complete
 * is the one place that delivers its result and clears that state. Restore follows a separate path
 * that hands its own callback to finishRestore, and both paths share the loading dialog.
 */
package com.dorrerix.google.pay

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.billing.GooglePayResult
import app.billing.GoogleBillingGateway
import app.billing2.BillingProductType
import app.billing2.PurchaseResultMapper
import app.billing3.GooglePayOrderApi
import billing.BillingEnvironmentLogger
import billing2.GoogleBillingClient
import billing2.toOutcome
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.LoadingDialog

// GoogleBillingGateway 的实现：对外暴露支付能力，对内把 Google Play 流程拆成连接、拉商品、拉起支付、服务端落单几个阶段。
class GoogleBillingGatewayImpl : GoogleBillingGateway, PurchasesUpdatedListener {

    /**
     * Receives every diagnostic message and the once-per-key environment logs for pay and restore.
     */
    private val diagnostics = BillingEnvironmentLogger()
    private val remoteService = GooglePayOrderApi()
    private val playClient = GoogleBillingClient(diagnostics)
    /**
     * A non-null value means a payment is in flight; pay and restore both refuse to start while it
     * is set.
     */
    private var pendingCallback: ((GooglePayResult) -> Unit)? = null
    /**
     * Order number of the in-flight payment, read by confirmPurchase and by the completion log;
     * reset to empty by complete and close.
     */
    private var pendingOrderNo: String = ""
    /**
     * Set only after the server's payment parameters validate, so a purchase callback arriving
     * earlier finds it null and fails in confirmPurchase.
     */
    private var pendingProductType: BillingProductType? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Lifecycle scope of the paying Activity; the purchase callbacks launch their server calls in
     * it, and a null value stops them.
     */
    private var pendingScope: CoroutineScope? = null

    /**
     * Reports false at once for a null context; otherwise the answer comes asynchronously from the
     * connection result, true only for BillingResponseCode.OK.
     */
    override fun isSupported(context: Context?, callback: (Boolean) -> Unit) {
        val safeContext = context
        if (safeContext == null) {
            diagnostics.logMessage("GoogleBilling support check skipped: context unavailable")
            callback(false)
            return
        }
        // 支持性检测只看 Google Play Billing 是否可用，不代表当前地区或商品一定能支付成功。
        connect(safeContext) { billingResult ->
            val supported = billingResult.responseCode == BillingClient.BillingResponseCode.OK
            if (!supported) {
                diagnostics.logMessage(
                    "GoogleBilling support check completed: supported=false, code=${billingResult.responseCode}, message=${billingResult.debugMessage}"
                )
            }
            callback(supported)
        }
    }

    /**
     * Every failure path returns an empty string, and only a successful connection hands the
     * caller's callback to fetchBillingConfig.
     */
    override fun getStoreCountryCode(context: Context?, callback: (String) -> Unit) {
        val safeContext = context
        if (safeContext == null) {
            diagnostics.logMessage("GoogleBilling store country query skipped: context unavailable")
            callback("")
            return
        }

        connect(safeContext) { billingResult ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                diagnostics.logMessage(
                    "GoogleBilling store country connection failed: code=${billingResult.responseCode}, message=${billingResult.debugMessage}"
                )
                callback("")
                return@connect
            }
            playClient.fetchBillingConfig(callback)
        }
    }

    override fun pay(activity: Activity?, orderNo: String, url: String, callback: (GooglePayResult) -> Unit) {
        diagnostics.logMessage("GoogleBilling payment started: orderNo=${orderNo}")
        val safeActivity = activity
        val lifecycleOwner = safeActivity as? LifecycleOwner
        if (safeActivity == null || lifecycleOwner == null) {
            // Google Play BillingFlow 必须由前台 Activity 拉起 UI，后台界面不适合承载购买流程。
            diagnostics.logMessage("GoogleBilling payment rejected: activity unavailable, orderNo=${orderNo}")
            callback(GooglePayResult(false, "-1", "Unable to open payment page"))
            return
        }
        // This check only sees payments started through this instance, because the guard is its
        // own pendingCallback field.
        if (pendingCallback != null) {
            // 同一个 gateway 同一时间只能有一笔支付。
            diagnostics.logMessage("GoogleBilling payment rejected: another payment is pending, orderNo=${orderNo}")
            callback(GooglePayResult(false, "1000", "Payment in progress"))
            return
        }
        val applicationContext = safeActivity.applicationContext
        diagnostics.logOnce("pay", applicationContext)
        // Pending state is stored before connecting, so complete can find the callback no matter
        // which asynchronous branch ends the flow.
        pendingOrderNo = orderNo
        pendingCallback = callback
        pendingScope = lifecycleOwner.lifecycleScope

        // 第一阶段：确保 Google Play service 已连接；第二阶段再查询当前订阅并向服务端请求支付参数。
        connect(safeActivity.applicationContext) { billingResult ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                diagnostics.logMessage(
                    "GoogleBilling service connection failed: orderNo=${orderNo}, code=${billingResult.responseCode}, message=${billingResult.debugMessage}"
                )
                complete(billingResult.toOutcome())
                return@connect
            }

            // Re-read after the asynchronous connect, because close or an earlier complete may
            // already have cleared the scope.
            val coroutineScope = pendingScope
            if (!playClient.isConnected() || coroutineScope == null) {
                complete(GooglePayResult(false, "-1", "Google Play service unavailable"))
                return@connect
            }
            // The active subscriptions are sent to the server, and their ids are later passed to
            // playClient, most likely so an upgrade or replacement can be set up.
            playClient.queryPurchases(setOf(BillingClient.ProductType.SUBS)) { activeResult, activeSubscriptions ->
                if (activeResult.responseCode != BillingClient.BillingResponseCode.OK || activeSubscriptions == null) {
                    diagnostics.logMessage(
                        "GoogleBilling subscription query failed: orderNo=${orderNo}, message=${activeResult.debugMessage}"
                    )
                    complete(GooglePayResult(false, "-1", "Failed to get Google Play subscriptions"))
                    return@queryPurchases
                }
                val activeSubscriptionIds = activeSubscriptions.subscriptionIds
                diagnostics.logMessage(
                    "GoogleBilling requesting payment params: orderNo=${orderNo}, activeSubscriptionCount=${activeSubscriptionIds.size}"
                )
                // The server call is suspending, so it runs in the Activity's lifecycle scope and
                // is cancelled along with it.
                coroutineScope.launch {
                    // 服务端返回支付参数后再交给 playClient 查询商品并拉起支付。
                    runCatching {
                        remoteService.createOrder(
                            merchantOrderNo = orderNo,
                            payQztHost = url,
                            purchases = activeSubscriptions.subscriptionAccounts
                        )
                    }.onSuccess { result ->
                        diagnostics.logMessage(
                            "GoogleBilling payment params received: orderNo=$orderNo, " +
                                "productId=${result.productId}, productType=${result.productType}, " +
                                "basePlanId=${result.basePlanId}, offerId=${result.offerId}, " +
                                "replacementMode=${result.replacementMode}, " +
                                "hasOldPurchaseToken=${result.oldPurchaseToken.isNotEmpty()}, " +
                                "hasOldOrderNo=${result.oldOrderNo.isNotEmpty()}"
                        )
                        // A blank productId or an unknown product type ends the payment before any
                        // dialog is shown.
                        val productType = result.billingProductType
                        if (result.productId.isEmpty() || productType == null) {
                            diagnostics.logMessage("GoogleBilling payment params invalid: orderNo=$orderNo")
                            complete(GooglePayResult(false, "-1", "Invalid Google Play payment details"))
                            return@launch
                        }
                        pendingProductType = productType

                        // 支付参数校验通过后才显示 loading。
                        showLoading(safeActivity)
                        // The loading dialog is closed through onProductQueryFinished, and any
                        // failure while querying or launching is reported through complete.
                        playClient.queryProductDetails(
                            activity = safeActivity,
                            orderNo = orderNo,
                            paymentParams = result,
                            activeSubscriptionTokens = activeSubscriptionIds.toSet(),
                            scope = coroutineScope,
                            onProductQueryFinished = ::dismissLoading,
                            onComplete = ::complete
                        )
                    }.onFailure { error ->
                        diagnostics.logMessage(
                            "GoogleBilling payment params request failed: orderNo=$orderNo, error=${error.message}"
                        )
                        complete(GooglePayResult(false, "-1", "Failed to get Google Play payment details"))
                    }
                }
            }
        }
    }

    /**
     * Restore keeps no pending state of its own, so two restores can overlap, and its result never
     * passes through complete.
     */
    override fun restore(
        context: Context?,
        scope: CoroutineScope?,
        callback: (GooglePayResult) -> Unit
    ) {
        if (pendingCallback != null) {
            diagnostics.logMessage("GoogleBilling restore rejected: payment pending")
            callback(GooglePayResult(false, "1000", "Payment in progress"))
            return
        }
        val safeContext = context
        val safeScope = scope
        if (safeContext == null || safeScope == null) {
            diagnostics.logMessage("GoogleBilling restore rejected: context or scope unavailable")
            callback(GooglePayResult(false, "-1", "Google Play service unavailable"))
            return
        }

        // With a non-Activity context, showLoading returns without showing anything.
        showLoading(safeContext)
        diagnostics.logOnce("restore", safeContext)
        connect(safeContext) { billingResult ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                diagnostics.logMessage(
                    "GoogleBilling restore connection failed: code=${billingResult.responseCode}, message=${billingResult.debugMessage}"
                )
                finishRestore(callback, billingResult.toOutcome())
                return@connect
            }

            // 恢复需要同时扫描订阅和一次性商品。
            if (!playClient.isConnected()) {
                finishRestore(callback, GooglePayResult(false, "-1", "Google Play service unavailable"))
                return@connect
            }
            playClient.queryPurchases(
                setOf(
                    BillingClient.ProductType.INAPP,
                    BillingClient.ProductType.SUBS
                )
            ) { queryResult, purchaseQuery ->
                if (queryResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    finishRestore(callback, queryResult.toOutcome())
                    return@queryPurchases
                }
                // The query's own response code was already checked above, so a null query object
                // here is treated the same as an empty one.
                if (purchaseQuery == null || purchaseQuery.allPurchases.isEmpty()) {
                    // 没有购买记录不是错误，统一返回 noRestorable 结果。
                    diagnostics.logMessage("GoogleBilling restore found no purchased records")
                    finishRestore(callback, PurchaseResultMapper.noRestorableResult())
                    return@queryPurchases
                }
                safeScope.launch {
                    diagnostics.logMessage(
                        "GoogleBilling restore confirmation started: count=${purchaseQuery.allPurchases.size}"
                    )
                    val restoreResult = runCatching {
                        // The second argument is false here, while the already-owned recovery
                        // passes true.
                        remoteService.recoverOrders(purchaseQuery.allPurchases, false)
                    }.fold(PurchaseResultMapper::parseResult, PurchaseResultMapper::toFailureResult)
                    diagnostics.logMessage(
                        "GoogleBilling restore confirmation completed: success=${restoreResult.success}, code=${restoreResult.code}, message=${restoreResult.message}"
                    )
                    finishRestore(callback, restoreResult)
                }
            }
        }
    }

    /**
     * This instance is registered as the listener on every connect, so Play's purchase results
     * land here and are routed to the pending payment; when none is pending, complete only closes
     * the dialog.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        diagnostics.logMessage(
            "GoogleBilling purchase callback: code=${billingResult.responseCode}, purchaseCount=${purchases?.size ?: 0}, message=${billingResult.debugMessage}"
        )
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Only the first purchase in the list is handled, and any further entries are
                // ignored.
                val purchase = purchases?.firstOrNull()
                if (purchase == null) {
                    complete(GooglePayResult(false, "-1", "No Google Play purchase token"))
                    return
                }
                // 回调成功不等于业务成功：仍要把 purchase 交给服务端确认，业务侧最终以服务端结果为准。
                handlePurchase(purchase)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                complete(GooglePayResult(false, "1001", ""))
            }
            // An already-owned subscription is not treated as a failure; the existing
            // subscriptions are sent to the server to be attached to the current payment.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                recoverAlreadyOwnedSubscription()
            }
            else -> {
                complete(billingResult.toOutcome())
            }
        }
    }

    /**
     * Disconnects and clears the pending fields without invoking pendingCallback, so a payment
     * still in flight never reports to its caller.
     */
    override fun close() {
        dismissLoading()
        diagnostics.logMessage("GoogleBilling gateway closed")
        playClient.disconnect()
        pendingCallback = null
        pendingOrderNo = ""
        pendingProductType = null
        pendingScope = null
    }

    /**
     * Only PURCHASED goes on to server confirmation. PENDING ends the flow with code 1000, and any
     * other state ends it with -1.
     */
    private fun handlePurchase(purchase: Purchase) {
        diagnostics.logMessage(
            "GoogleBilling purchase state received: state=${purchase.purchaseState}, purchaseToken=${purchase.purchaseToken}"
        )
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // 拿到 PURCHASED 后交给服务端确认。
                confirmPurchase(purchase)
            }
            Purchase.PurchaseState.PENDING -> {
                // PENDING 时支付尚未完成，不能立刻提示完成。
                complete(GooglePayResult(false, "1000", "Google Play payment pending"))
            }
            else -> {
                complete(GooglePayResult(false, "-1", "Google Play payment incomplete"))
            }
        }
    }

    /**
     * Needs the scope of the current payment; if complete or close has already cleared it, the
     * flow fails without querying.
     */
    private fun recoverAlreadyOwnedSubscription() {
        val scope = pendingScope
        if (scope == null || !playClient.isConnected()) {
            complete(GooglePayResult(false, "-1", "Google Play payment details unavailable"))
            return
        }
        playClient.queryPurchases(setOf(BillingClient.ProductType.SUBS)) { result, purchaseQuery ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                complete(result.toOutcome())
                return@queryPurchases
            }
            // A null purchaseQuery is turned into an empty list rather than stopping the recovery,
            // so the server call is made regardless.
            scope.launch {
                diagnostics.logMessage(
                    "GoogleBilling already-owned recovery started: subscriptionCount=${purchaseQuery?.allPurchases?.size ?: 0}"
                )
                val recoverResult = runCatching {
                    remoteService.recoverOrders(
                        purchases = purchaseQuery?.allPurchases ?: emptyList(),
                        attach = true
                    )
                }.fold(PurchaseResultMapper::parseResult, PurchaseResultMapper::toFailureResult)
                complete(recoverResult)
            }
        }
    }

    /**
     * The three guards run in a fixed order, so the error message shows the first missing piece:
     * first the scope, then the connection, then the product type.
     */
    private fun confirmPurchase(purchase: Purchase) {
        val scope = pendingScope
        val productType = pendingProductType
        if (scope == null) {
            complete(GooglePayResult(false, "-1", "Payment page closed"))
            return
        }
        if (!playClient.isConnected()) {
            complete(GooglePayResult(false, "-1", "Google Play service unavailable"))
            return
        }
        if (productType == null) {
            complete(GooglePayResult(false, "-1", "Google Play payment details unavailable"))
            return
        }
        // The order number is copied before launching, because a complete triggered elsewhere
        // would reset pendingOrderNo to empty.
        val localOrderNo = pendingOrderNo

        // 服务端确认成功后直接完成本地支付流程。
        scope.launch {
            diagnostics.logMessage(
                "GoogleBilling purchase confirmation started: orderNo=${localOrderNo}, purchaseToken=${purchase.purchaseToken}"
            )
            // Only whether confirmOrder throws is checked; its return value is never inspected, so
            // any normal return counts as verified.
            val confirmResult =
                runCatching {
                    remoteService.confirmOrder(
                        merchantOrderNo = localOrderNo,
                        productType = productType.serviceValue,
                        purchaseToken = purchase.purchaseToken
                    )
                }
            diagnostics.logMessage(
                "GoogleBilling purchase confirmation result:${confirmResult.isSuccess}error=${confirmResult.exceptionOrNull()?.message}"
            )
            if (confirmResult.isFailure) {
                complete(GooglePayResult(false, "-1", "Google Play payment verification failed"))
                return@launch
            }
            // On success the caller gets the Play purchase token rather than any value from the
            // server.
            complete(GooglePayResult(true, purchaseToken = purchase.purchaseToken))
        }
    }

    /**
     * Closes the dialog before the callback runs, so the callback can open its own UI without the
     * loading dialog over it.
     */
    private fun finishRestore(
        callback: (GooglePayResult) -> Unit,
        result: GooglePayResult
    ) {
        // 结束恢复流程时关闭加载框并回调结果。
        dismissLoading()
        callback(result)
    }

    /**
     * Each public entry point calls this before doing any work, and onReady receives the raw
     * BillingResult, which callers check against OK.
     */
    private fun connect(
        context: Context,
        onReady: (BillingResult) -> Unit
    ) {
        // Google Play service 的连接由 playClient 管理。
        playClient.startConnection(
            context = context,
            purchasesUpdatedListener = this,
            callback = onReady
        )
    }

    /**
     * Any branch may call this, including callbacks after close; once pendingCallback is null a
     * call only dismisses the dialog and returns.
     */
    private fun complete(result: GooglePayResult) {
        // 支付流程的统一出口，确保 callback 只被调用一次且所有临时状态都被释放。
        dismissLoading()
        val callback = pendingCallback ?: return
        diagnostics.logMessage(
            "GoogleBilling payment completed: orderNo=${pendingOrderNo}, success=${result.success}, code=${result.code}, message=${result.message}, purchaseToken=${result.purchaseToken}"
        )
        // The state is cleared before the callback runs, so a new pay started from inside the
        // callback is not refused as already in progress.
        pendingCallback = null
        pendingOrderNo = ""
        pendingProductType = null
        pendingScope = null
        callback.invoke(result)
    }

    /**
     * Only a live Activity can host the dialog, so any other context is skipped without an error.
     */
    private fun showLoading(context: Context) {
        // 只在未结束、未销毁的 Activity 上展示加载框。
        val safeActivity = context as? Activity ?: return
        if (safeActivity.isFinishing || safeActivity.isDestroyed) {
            return
        }
        // Stops a second dialog from replacing the reference to one already showing, which would
        // leave the first one impossible to dismiss.
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(safeActivity).apply {
            show()
        }
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and the safe call does
     * nothing.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
