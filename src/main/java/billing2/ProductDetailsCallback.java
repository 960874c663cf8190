package billing2;

import android.app.Activity;

import app.billing2.BillingQueryParams;
import app.billing.GooglePayResult;
import app.billing2.GoogleBillingPaymentParams;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.Collections;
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
    public final GoogleBillingPaymentParams $resultMapper;
    public final long $startTimeMillis;
    public final Function1 $callback;

    /**
     * The argument order differs from the field order. The first AtomicBoolean becomes $responded,
     * and the one after activity becomes $finished. The leading long is $startTimeMillis.
     */
    public ProductDetailsCallback(long j, AtomicBoolean atomicBoolean, GoogleBillingClient googleBillingClient, String str, Function1 function1, BillingQueryParams billingQueryParams, GoogleBillingPaymentParams productQueryState, BillingClient billingClient, Activity activity, AtomicBoolean atomicBoolean2, Function0 action, Set set) {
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
        // The query is over: onProductQueryFinished runs once, whatever follows.
        if (this.$finished.compareAndSet(false, true)) {
            this.$onCancel.invoke();
        }
        ProductDetails details = null;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            for (ProductDetails candidate : productDetailsList) {
                if (candidate.getProductId().equals(this.$resultMapper.getProductId())) {
                    details = candidate;
                }
            }
        }
        if (details == null) {
            this.$callback.invoke(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    ? BillingResultMapper.toOutcome(billingResult)
                    : new GooglePayResult(false, "-1", "Google Play product not found", ""));
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        BillingFlowParams.Builder flow = BillingFlowParams.newBuilder();
        if (this.$queryParams == BillingQueryParams.Subscription) {
            // The offer is the one of the base plan and offer id; an empty offer id is the base plan itself.
            String offerToken = null;
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails offer : offers == null ? Collections.<ProductDetails.SubscriptionOfferDetails>emptyList() : offers) {
                String offerId = offer.getOfferId() == null ? "" : offer.getOfferId();
                if (offer.getBasePlanId().equals(this.$resultMapper.getBasePlanId()) && offerId.equals(this.$resultMapper.getOfferId())) {
                    offerToken = offer.getOfferToken();
                }
            }
            if (offerToken == null) {
                this.$callback.invoke(new GooglePayResult(false, "-1", "Google Play offer not found", ""));
                return;
            }
            product.setOfferToken(offerToken);
            // Replacing an owned subscription hands its token and the replacement mode to the store.
            String oldToken = this.$resultMapper.getOldPurchaseToken();
            if (!oldToken.isEmpty() && this.$productIds.contains(oldToken)) {
                String mode = this.$resultMapper.getReplacementMode();
                flow.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldToken)
                        .setSubscriptionReplacementMode(mode.matches("\\d+") ? Integer.parseInt(mode) : 0)
                        .build());
            }
        }
        flow.setProductDetailsParamsList(Collections.singletonList(product.build()));
        BillingResult launched = this.$billingClient.launchBillingFlow(this.$activity, flow.build());
        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            this.$callback.invoke(BillingResultMapper.toOutcome(launched));
        }
    }
}
