package billing2;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import app.billing2.ActiveSubscription;

import nn.l_2;

import on.k_2;
import on.m_2;

public final class PurchaseIdentityMapper extends m_2 implements l_2 {
    public static final PurchaseIdentityMapper INSTANCE = new PurchaseIdentityMapper();

    public PurchaseIdentityMapper() {
        super(1);
    }

    @Override
    public Object a(Object obj) {
        return toPurchaseIdentity((Purchase) obj);
    }

    public final ActiveSubscription toPurchaseIdentity(Purchase purchase) {
        k_2.g(purchase, "purchase");
        String purchaseToken = purchase.getPurchaseToken();
        k_2.f(purchaseToken, "purchase.purchaseToken");
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // Either the identifiers object or its account id may be null. Both cases become "", so
        // ActiveSubscription always receives a non-null account id.
        String obfuscatedAccountId = accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null;
        return new ActiveSubscription(purchaseToken, obfuscatedAccountId == null ? "" : obfuscatedAccountId);
    }
}
