package billing2;

import android.app.Activity;

import app.billing2.BillingQueryParams;
import app.billing2.ProductQueryState;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    public final AtomicBoolean $finished;
    public final String $productType;
    public final Set $productIds;
    public final Function0 $onCancel;
    public final GoogleBillingClient $flowContext;
    public final Activity $activity;
    public final AtomicBoolean $responded;
    public final BillingQueryParams $queryParams;
    public final BillingClient $billingClient;
    public final ProductQueryState $resultMapper;
    public final long $startTimeMillis;
    public final Function1 $callback;

    /**
     * The argument order differs from the field order. The first AtomicBoolean becomes $responded,
     * and the one after activity becomes $finished. The leading long is $startTimeMillis.
     */
    public ProductDetailsCallback(long j, AtomicBoolean atomicBoolean, GoogleBillingClient googleBillingClient, String str, Function1 function1, BillingQueryParams billingQueryParams, ProductQueryState productQueryState, BillingClient billingClient, Activity activity, AtomicBoolean atomicBoolean2, Function0 action, Set set) {
        this.$startTimeMillis = j;
        this.$responded = atomicBoolean;
        this.$flowContext = googleBillingClient;
        this.$productType = str;
        this.$callback = function1;
        this.$queryParams = billingQueryParams;
        this.$resultMapper = productQueryState;
        this.$billingClient = billingClient;
        this.$activity = activity;
        this.$finished = atomicBoolean2;
        this.$onCancel = action;
        this.$productIds = set;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Only the first response is handled
        if (!this.$responded.compareAndSet(false, true)) {
            return;
        }
    }
}
