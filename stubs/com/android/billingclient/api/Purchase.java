// Stand-in for Google Play Billing (a billing service; not served). A purchase the store holds.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    final String productType;
    private final String purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;

    /**
     * Built from its fields here, unlike Play's class, whose constructor takes the purchase JSON
     * and its signature.
     */
    public Purchase(String productType, String purchaseToken, List<String> products, int purchaseState, String obfuscatedAccountId) {
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.products = products;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
