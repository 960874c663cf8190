/*
 * Drives Google Play payments through the host channel and checks each four-field reply of
 * channel, success flag, message and code. The billing client's paying flag and owned purchases
 * are static, so the After step resets them; otherwise an owned purchase from one test would
 * change the next test's orders and restores. Server-side effects are checked through the requests
 * and paid orders the server recorded.
 */
package pay

import app.bridge.ApiTest
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val API = "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi"

/** Google Play through PayPlugin, BillingFacade and GoogleBillingGatewayImpl, against the billing and back-end stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GooglePlayTest : ApiTest() {

    /**
     * Sends payOrder for "google" with empty remaining fields and waits for the reply through
     * result.
     */
    private fun pay(orderNo: String) = result(host.send("$API.payOrder", listOf("google", orderNo, "", "")))

    @After
    fun clearStore() {
        BillingClient.Play.paying = false
        BillingClient.Play.owned.clear()
    }

    @Test
    fun anUnpaidPurchaseEndsCancelled() {
        assertEquals(listOf(true), host.call("$API.isSupport", listOf("google", "")))
        // With paying false the purchase is not paid and ends with code 1001.
        assertEquals(listOf("google", false, "", "1001"), pay("G1"))
        assertTrue(host.server.received.any { it.path == "/goods/order" && it.params.optString("payChannel") == "google" })
    }

    @Test
    fun aPaidPurchaseIsConfirmedAndReplacesTheOwnedSubscription() {
        // Purchases complete only while paying is true.
        BillingClient.Play.paying = true
        assertEquals(listOf("google", true, "", ""), pay("G2"))
        assertTrue("G2" in host.server.paidOrders)
        val first = BillingClient.Play.owned.single().purchaseToken
        assertEquals(true, pay("G3")[1])
        // The second order named the first subscription, so the store swapped it for the new one.
        val order = host.server.received.last { it.path == "/goods/order" }
        // The second order's orderExtra carries the first purchase token.
        assertTrue(order.params.optString("orderExtra").contains(first))
        assertTrue(BillingClient.Play.owned.none { it.purchaseToken == first })
    }

    @Test
    fun restoreRecoversOwnedPurchasesAndAnswersMinusOneWithoutThem() {
        // Restore with nothing owned answers false with code -1 and a message.
        assertEquals(listOf("google", false, "No restorable Google Play purchases", "-1"), result(host.send("$API.restore", listOf<Any?>())))
        BillingClient.Play.paying = true
        pay("G4")
        assertEquals(true, result(host.send("$API.restore", listOf<Any?>()))[1])
        assertTrue(host.server.received.any { it.path == "/pay/google/confirm/recover" })
    }

    @Test
    fun theStoreCountryIsThatOfTheBillingConfig() {
        // The store country equals the default locale's country.
        assertEquals(listOf(java.util.Locale.getDefault().country), host.call("$API.getStoreCountryCode", listOf<Any?>()))
    }
}
