/*
 * Handles the answer to a product details query and, when the requested product and offer are
 * found, launches the purchase screen for it. The shared callbackDelivered flag lets only the
 * first response count, and queryFinished makes onProductQueryFinished run once. Each failure up
 * to and including the launch ends in onComplete with a GooglePayResult whose first argument is
 * false; a successful launch does not call onComplete here.
 */
package billing2;

import android.app.Activity;

import app.billing2.BillingProductType;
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
    /**
     * May be shared with other code; whichever side first flips it from false to true runs the
     * finish action, so it runs once.
     */
    public final AtomicBoolean queryFinished;
    public final String orderNo;
    /**
     * Purchase tokens of subscriptions currently held; an old token outside this set is not sent
     * for replacement.
     */
    public final Set activeSubscriptionTokens;
    public final Function0 onProductQueryFinished;
    public final GoogleBillingClient googleBillingClient;
    public final Activity activity;
    public final AtomicBoolean callbackDelivered;
    public final BillingProductType productType;
    public final BillingClient billingClient;
    public final GoogleBillingPaymentParams paymentParams;
    public final long queryStartedAtElapsedMs;
    public final Function1 onComplete;

    /**
     * The argument order differs from the field order.
     */
    public ProductDetailsCallback(long queryStartedAtElapsedMs, AtomicBoolean callbackDelivered, GoogleBillingClient googleBillingClient, String orderNo, Function1 onComplete, BillingProductType productType, GoogleBillingPaymentParams paymentParams, BillingClient billingClient, Activity activity, AtomicBoolean queryFinished, Function0 onProductQueryFinished, Set activeSubscriptionTokens) {
        this.queryStartedAtElapsedMs = queryStartedAtElapsedMs;
        this.callbackDelivered = callbackDelivered;
        this.googleBillingClient = googleBillingClient;
        this.orderNo = orderNo;
        this.onComplete = onComplete;
        this.productType = productType;
        this.paymentParams = paymentParams;
        this.billingClient = billingClient;
        this.activity = activity;
        this.queryFinished = queryFinished;
        this.onProductQueryFinished = onProductQueryFinished;
        this.activeSubscriptionTokens = activeSubscriptionTokens;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Only the first response is handled
        if (!this.callbackDelivered.compareAndSet(false, true)) {
            return;
        }
        // The query is over: onProductQueryFinished runs once, whatever follows.
        if (this.queryFinished.compareAndSet(false, true)) {
            this.onProductQueryFinished.invoke();
        }
        ProductDetails details = null;
        // Only an OK response with a list is searched; if several entries share the requested
        // product id, the last one wins because the loop does not stop at the first match.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            for (ProductDetails candidate : productDetailsList) {
                if (candidate.getProductId().equals(this.paymentParams.getProductId())) {
                    details = candidate;
                }
            }
        }
        if (details == null) {
            // A non-OK code is reported through toOutcome; an OK response with no matching product
            // gets error code "-1" and a fixed message.
            this.onComplete.invoke(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    ? BillingResultMapper.toOutcome(billingResult)
                    : new GooglePayResult(false, "-1", "Google Play product not found", ""));
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        BillingFlowParams.Builder flow = BillingFlowParams.newBuilder();
        if (this.productType == BillingProductType.Subscription) {
            // The offer is the one of the base plan and offer id; an empty offer id is the base plan itself.
            String offerToken = null;
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails offer : offers == null ? Collections.<ProductDetails.SubscriptionOfferDetails>emptyList() : offers) {
                // A null offer id counts as "", so a base-plan entry matches a request whose offer
                // id is empty; as with products, the last match is kept.
                String offerId = offer.getOfferId() == null ? "" : offer.getOfferId();
                if (offer.getBasePlanId().equals(this.paymentParams.getBasePlanId()) && offerId.equals(this.paymentParams.getOfferId())) {
                    offerToken = offer.getOfferToken();
                }
            }
            // With no matching offer the purchase screen is not launched and the caller gets a
            // "-1" result.
            if (offerToken == null) {
                this.onComplete.invoke(new GooglePayResult(false, "-1", "Google Play offer not found", ""));
                return;
            }
            product.setOfferToken(offerToken);
            // Replacing an owned subscription hands its token and the replacement mode to the store.
            String oldToken = this.paymentParams.getOldPurchaseToken();
            // An empty old token, or one no longer held, means a fresh purchase without update
            // parameters.
            if (!oldToken.isEmpty() && this.activeSubscriptionTokens.contains(oldToken)) {
                // The mode is parsed only when it is all digits, for example "5" gives 5; any
                // other text, including "" or "-1", falls back to 0, and a digit string beyond int
                // range makes parseInt throw NumberFormatException.
                String mode = this.paymentParams.getReplacementMode();
                flow.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldToken)
                        .setSubscriptionReplacementMode(mode.matches("\\d+") ? Integer.parseInt(mode) : 0)
                        .build());
            }
        }
        // The flow always carries exactly one product.
        flow.setProductDetailsParamsList(Collections.singletonList(product.build()));
        BillingResult launched = this.billingClient.launchBillingFlow(this.activity, flow.build());
        // Only a failed launch is reported here; on OK the store screen takes over and this method
        // calls nothing further.
        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            this.onComplete.invoke(BillingResultMapper.toOutcome(launched));
        }
    }
}
