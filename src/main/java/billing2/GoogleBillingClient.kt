/*
 * Keeps one shared BillingClient in a field that startConnection creates and disconnect or a
 * connection timeout clears; every other method reads that field and reports a failure at once
 * when it is null, so startConnection must come first. Connection and product queries each race
 * the library's answer against a 10-second timeout, and AtomicBoolean flags let only the first of
 * the two report. queryPurchases chains an INAPP query and then a SUBS query through
 * queryPurchasesByType and merges both lists into one PurchaseProcessor.
 */
package billing2

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.billing.GooglePayResult
import app.billing2.GoogleBillingPaymentParams
import billing.BillingEnvironmentLogger
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class GoogleBillingClient(
    private val diagnostics: BillingEnvironmentLogger,
) {
    /**
     * Null before the first startConnection, after disconnect, and after a connection timeout;
     * isConnected reads only this field.
     */
    private var billingClient: BillingClient? = null

    /**
     * After this, the next startConnection builds a fresh client rather than reusing the ended
     * one.
     */
    fun disconnect() {
        billingClient?.endConnection()
        billingClient = null
    }

    fun startConnection(
        context: Context,
        purchasesUpdatedListener: PurchasesUpdatedListener,
        callback: (BillingResult) -> Unit,
    ) {
        // An existing client is reused as is, so the purchasesUpdatedListener passed on a later
        // call is ignored; the listener set when the client was first built stays in effect.
        val client = billingClient ?: BillingClient.newBuilder(context.applicationContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build(),
            )
            .build()
            .also { billingClient = it }

        // A client that is already connected is answered with a synthetic OK and no new connection
        // attempt.
        if (client.isReady) {
            callback(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
            return
        }

        diagnostics.logMessage("GoogleBilling connecting to service")
        val callbackDelivered = AtomicBoolean(false)
        val handler = Handler(Looper.getMainLooper())
        // lateinit breaks the cycle: finishConnection removes the timeout runnable, and the
        // runnable calls finishConnection.
        lateinit var timeoutRunnable: Runnable
        fun finishConnection(billingResult: BillingResult, disconnectClient: Boolean) {
            // Whichever of setup or timeout arrives first wins this flag; the other is dropped, so
            // the callback runs once.
            if (!callbackDelivered.compareAndSet(false, true)) return
            handler.removeCallbacks(timeoutRunnable)
            // The identity check keeps a late timeout from ending a newer client that a disconnect
            // and a second startConnection have put in the field.
            if (disconnectClient && billingClient === client) {
                client.endConnection()
                billingClient = null
            }
            callback(billingResult)
        }
        timeoutRunnable = Runnable {
            diagnostics.logMessage("GoogleBilling service connection timed out")
            finishConnection(
                BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT)
                    .setDebugMessage("Google Play connection timed out")
                    .build(),
                disconnectClient = true,
            )
        }
        // Posted on the main looper before the connection starts, so the timeout exists before any
        // setup answer can arrive.
        handler.postDelayed(timeoutRunnable, BILLING_SERVICE_CONNECTION_TIMEOUT_MILLIS)
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                finishConnection(billingResult, disconnectClient = false)
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Reports an empty string when no client exists; otherwise the answer comes through
     * BillingConfigCallback.
     */
    fun fetchBillingConfig(callback: (String) -> Unit) {
        val client = billingClient
        if (client == null) {
            callback("")
            return
        }
        client.getBillingConfigAsync(
            GetBillingConfigParams.newBuilder().build(),
            BillingConfigCallback(callback),
        )
    }

    /**
     * True as soon as a client is built, even while its connection is still pending or not ready.
     */
    fun isConnected(): Boolean = billingClient != null

    fun queryProductDetails(
        activity: Activity,
        orderNo: String,
        paymentParams: GoogleBillingPaymentParams,
        activeSubscriptionTokens: Set<String>,
        scope: CoroutineScope,
        onProductQueryFinished: () -> Unit,
        onComplete: (GooglePayResult) -> Unit,
    ) {
        val client = billingClient
        if (client == null) {
            // All failures in this method use "-1" as the code string.
            onComplete(GooglePayResult(false, "-1", "Google Play service unavailable"))
            return
        }

        // A null product type fails here before any query is built; otherwise its serviceValue is
        // used as the library's product type.
        val productType = paymentParams.billingProductType
        if (productType == null) {
            onComplete(GooglePayResult(false, "-1", "Invalid Google Play product type"))
            return
        }
        val productQuery = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(paymentParams.productId)
                        .setProductType(productType.serviceValue)
                        .build(),
                ),
            )
            .build()
        // Elapsed realtime is used here so that the elapsed time in the logs does not change when
        // the wall clock changes.
        val queryStartedAtElapsedMs = SystemClock.elapsedRealtime()
        // Becomes true once the product query has an answer or a timeout.
        val callbackDelivered = AtomicBoolean(false)
        // Guards onProductQueryFinished on its own, separately from result delivery.
        val finished = AtomicBoolean(false)
        fun runOnce(flag: AtomicBoolean, action: () -> Unit) {
            if (flag.compareAndSet(false, true)) {
                action()
            }
        }
        diagnostics.logMessage(
            "GoogleBilling product query started: orderNo=$orderNo, productId=${paymentParams.productId}, " +
                "productType=${productType.serviceValue}, basePlanId=${paymentParams.basePlanId}, " +
                "offerId=${paymentParams.offerId}, clientReady=${client.isReady}",
        )
        // Runs in the caller's scope, so if that scope is cancelled during the delay, no timeout
        // is reported.
        scope.launch {
            delay(BILLING_SERVICE_CONNECTION_TIMEOUT_MILLIS)
            // Takes the flag from false to true, so the timeout reports only if no other path has
            // already done so.
            if (!callbackDelivered.compareAndSet(false, true)) return@launch
            // The timeout path also counts as the end of the query, once.
            runOnce(finished, onProductQueryFinished)
            diagnostics.logMessage(
                "GoogleBilling product query timeout: orderNo=$orderNo, " +
                    "elapsedMs=${SystemClock.elapsedRealtime() - queryStartedAtElapsedMs}, clientReady=${client.isReady}",
            )
            onComplete(GooglePayResult(false, "-1", "Google Play product query timed out"))
        }
        // runCatching catches only exceptions thrown while the async call is being made, not
        // errors reported later to the callback.
        runCatching {
            // The callback receives the same two flags and start time as the timeout coroutine,
            // along with this instance and every input it needs to carry on from the product
            // answer.
            client.queryProductDetailsAsync(productQuery, ProductDetailsCallback(
            queryStartedAtElapsedMs, 
            callbackDelivered, 
            this, 
            orderNo, 
            onComplete, 
            productType, 
            paymentParams, 
            client, 
            activity, 
            finished, 
            onProductQueryFinished, 
            activeSubscriptionTokens))
        }.onFailure { throwable ->
            if (callbackDelivered.compareAndSet(false, true)) {
                // Marks the query finished only when this failure path takes the delivery flag
                // first.
                runOnce(finished, onProductQueryFinished)
            }
            diagnostics.logMessage(
                "GoogleBilling product query invocation failed: orderNo=$orderNo, " +
                    "error=${throwable::class.java.name}, message=${throwable.message}",
            )
            onComplete(GooglePayResult(false, "-1", "Failed to query Google Play products"))
        }
    }

    fun queryPurchases(
        productTypes: Set<String>,
        onComplete: (BillingResult, PurchaseProcessor?) -> Unit,
    ) {
        val client = billingClient
        if (client == null) {
            // A response code of -1 and no processor mean that no client exists.
            onComplete(BillingResult.newBuilder().setResponseCode(-1).build(), null)
            return
        }
        // Example with types {INAPP, SUBS}: the INAPP query returns OK, then the SUBS query runs,
        // and onComplete receives the SUBS result with both purchase lists.
        fun deliverPurchases(purchasesList: List<Purchase>, billingResult: BillingResult) {
            // Without SUBS, the in-app result is reported with an empty subscription list.
            if (!productTypes.contains(BillingClient.ProductType.SUBS)) {
                onComplete(billingResult, PurchaseProcessor(purchasesList, emptyList()))
                return
            }
            queryPurchasesByType(client, BillingClient.ProductType.SUBS) { subsResult, subscriptionPurchases ->
                if (subsResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    // A failed SUBS query drops the in-app purchases that were already fetched.
                    onComplete(subsResult, null)
                    return@queryPurchasesByType
                }
                // The SUBS result is reported here, not the INAPP one.
                onComplete(subsResult, PurchaseProcessor(purchasesList, subscriptionPurchases))
            }
        }
        // When INAPP is not requested, the code goes straight to subscriptions with an empty
        // in-app list and a synthetic OK.
        if (!productTypes.contains(BillingClient.ProductType.INAPP)) {
            // With an empty type set, no query runs and onComplete receives OK with two empty
            // lists.
            deliverPurchases(
                purchasesList = emptyList(),
                billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            )
            return
        }
        queryPurchasesByType(client, BillingClient.ProductType.INAPP) { inAppResult, inAppPurchases ->
            if (inAppResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onComplete(inAppResult, null)
                return@queryPurchasesByType
            }
            deliverPurchases(inAppPurchases, inAppResult)
        }
    }

    /**
     * The answer reaches onComplete through PurchasesCallback, which is given this instance.
     */
    fun queryPurchasesByType(
        client: BillingClient,
        productType: String,
        onComplete: (BillingResult, List<Purchase>) -> Unit,
    ) {
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(productType).build(),
            PurchasesCallback(this, productType, onComplete),
        )
    }

    /** The answer of one purchase query, handed on to its caller. */
    fun onPurchasesQueried(
        productType: String,
        billingResult: BillingResult,
        purchases: List<Purchase>,
        onComplete: (BillingResult, List<Purchase>) -> Unit,
    ) {
        // The log records the type, code and count before the list is handed on.
        diagnostics.logMessage("GoogleBilling purchases queried: productType=$productType, code=${billingResult.responseCode}, count=${purchases.size}")
        onComplete(billingResult, purchases)
    }

    companion object {
        /**
         * Shared by the connection timeout and the product-query timeout.
         */
        private const val BILLING_SERVICE_CONNECTION_TIMEOUT_MILLIS = 10_000L
    }
}
