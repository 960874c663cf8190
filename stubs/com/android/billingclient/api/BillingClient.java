// Stand-in for Google Play Billing (a billing service; not served). The client answers unpaid: the
// store holds no purchases, product details name the products asked for, and a purchase flow ends
// cancelled. Only tests may give the store purchases (Play.owned) or make a purchase flow pay (Play.paying).
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** What the Play store of this host holds: the purchases it owns per product type. */
    public static final class Play {
        public static final List<Purchase> owned = new ArrayList<>();
        /** The base plans each subscription offers. */
        public static final List<String> basePlans = new ArrayList<>(java.util.Arrays.asList("monthly", "yearly"));
        /** Whether a purchase flow pays (tests alone set it); otherwise the buyer cancels. */
        public static boolean paying;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds with OK on the main looper and never calls onBillingServiceDisconnected,
     * unlike Play, where setup can fail or the service can drop later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResult.ok());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        // The country comes from the device's default locale, unlike Play, which gives the country
        // of the user's Play account.
        main.post(() -> configListener.onBillingConfigResponse(BillingResult.ok(), new BillingConfig(Locale.getDefault().getCountry())));
    }

    /**
     * Answers from Play.owned whether or not the client is connected, where Play reports a
     * disconnected service instead.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (Play.owned) {
            for (Purchase purchase : Play.owned) {
                if (purchase.productType.equals(params.productType)) {
                    purchases.add(purchase);
                }
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(BillingResult.ok(), purchases));
    }

    /**
     * Every product asked for gets details, unlike Play, which leaves out products it does not
     * sell.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> detailsListener.onProductDetailsResponse(BillingResult.ok(), details));
    }

    public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        if (!Play.paying) {
            main.post(() -> listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null));
            return BillingResult.ok();
        }
        ProductDetails details = params.products.get(0).details;
        Purchase purchase = new Purchase(details.getProductType(), "token-" + java.util.UUID.randomUUID(),
            java.util.Collections.singletonList(details.getProductId()), Purchase.PurchaseState.PURCHASED, null);
        synchronized (Play.owned) {
            if (params.update != null) {
                Play.owned.removeIf(owned -> owned.getPurchaseToken().equals(params.update.oldPurchaseToken));
            }
            Play.owned.add(purchase);
        }
        main.post(() -> listener.onPurchasesUpdated(BillingResult.ok(), java.util.Collections.singletonList(purchase)));
        return BillingResult.ok();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
