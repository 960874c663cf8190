/*
 * Forwards a purchases query response to GoogleBillingClient.onPurchasesQueried together with the
 * product type the query was made for and the caller's completion callback, so one handler can
 * serve the responses for several product types.
 */
package billing2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class PurchasesCallback implements PurchasesResponseListener {
    public final Function2 onComplete;
    public final GoogleBillingClient googleBillingClient;
    public final String productType;

    public PurchasesCallback(GoogleBillingClient googleBillingClient, String productType, Function2 onComplete) {
        this.googleBillingClient = googleBillingClient;
        this.productType = productType;
        this.onComplete = onComplete;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Only the result is checked for null; the purchase list is passed on as received, null
        // included.
        this.googleBillingClient.onPurchasesQueried(this.productType, billingResult, list, this.onComplete);
    }
}
