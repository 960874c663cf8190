/*
 * Function object used as a sequence filter that passes only purchases whose state is PURCHASED.
 */
package billing2;

import com.android.billingclient.api.Purchase;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PurchasedPredicate extends Lambda implements Function1 {
    public static final PurchasedPredicate INSTANCE = new PurchasedPredicate();

    public PurchasedPredicate() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // The result is boxed because Function1 returns Object, and a non-Purchase argument fails
        // the cast.
        return isPurchased((Purchase) obj);
    }

    public final Boolean isPurchased(Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "it");
        // Pending purchases are rejected.
        return Boolean.valueOf(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
    }
}
