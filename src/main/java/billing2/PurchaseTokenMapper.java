package billing2;

import app.billing2.ActiveSubscription;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PurchaseTokenMapper extends Lambda implements Function1 {
    public static final PurchaseTokenMapper INSTANCE = new PurchaseTokenMapper();

    public PurchaseTokenMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return toPurchaseToken((ActiveSubscription) obj);
    }

    public final String toPurchaseToken(ActiveSubscription activeSubscription) {
        Intrinsics.checkNotNullParameter(activeSubscription, "it");
        return activeSubscription.getPurchaseToken();
    }
}
