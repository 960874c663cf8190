package billing2;

import com.android.billingclient.api.Purchase;

import nn.l_2;

import on.k_2;
import on.m_2;

public final class PurchasedPredicate extends m_2 implements l_2 {
    public static final PurchasedPredicate INSTANCE = new PurchasedPredicate();

    public PurchasedPredicate() {
        super(1);
    }

    @Override
    public Object a(Object obj) {
        return isPurchased((Purchase) obj);
    }

    public final Boolean isPurchased(Purchase purchase) {
        k_2.g(purchase, "it");
        // 1 is Purchase.PurchaseState.PURCHASED. Pending purchases (2) are rejected.
        return Boolean.valueOf(purchase.getPurchaseState() == 1);
    }
}
