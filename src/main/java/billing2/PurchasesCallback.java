package billing2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class PurchasesCallback implements PurchasesResponseListener {
    public final Function2 $callback;
    public final GoogleBillingClient $flowContext;
    public final String $productType;

    public PurchasesCallback(GoogleBillingClient googleBillingClient, String str, Function2 function2) {
        this.$flowContext = googleBillingClient;
        this.$productType = str;
        this.$callback = function2;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Result, list and callback go unchanged to the owning client, together with the product
        // type this query was issued for. The list is not checked here.
        this.$flowContext.queryPurchaseTags(this.$productType, billingResult, list, this.$callback);
    }
}
