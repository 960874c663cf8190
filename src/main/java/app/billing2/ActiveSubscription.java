/*
 * Immutable value pairing a purchase token with an account-id string; both must be non-null when
 * built, and equals and hashCode compare both fields, so two instances holding the same pair are
 * interchangeable in sets and as map keys.
 */
package app.billing2;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveSubscription {
    public final String purchaseToken;
    public final String obfuscatedAccountId;

    public ActiveSubscription(String purchaseToken, String obfuscatedAccountId) {
        Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
        Intrinsics.checkNotNullParameter(obfuscatedAccountId, "obfuscatedAccountId");
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }
    public final String getObfuscatedAccountId() { return obfuscatedAccountId; }
    public final String getPurchaseToken() { return purchaseToken; }
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ActiveSubscription)) return false;
        ActiveSubscription o = (ActiveSubscription) other;
        return Intrinsics.areEqual(purchaseToken, o.purchaseToken) && Intrinsics.areEqual(obfuscatedAccountId, o.obfuscatedAccountId);
    }
    @Override
    public int hashCode() { return purchaseToken.hashCode() * 31 + obfuscatedAccountId.hashCode(); }
    @Override
    public String toString() { return "GoogleBillingActiveSubscription(purchaseToken=" + purchaseToken + ", obfuscatedAccountId=" + obfuscatedAccountId + ")"; }
}
