package billing2;

import app.billing2.ActiveSubscription;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AccountIdMapper extends Lambda implements Function1 {
    public static final AccountIdMapper INSTANCE = new AccountIdMapper();

    public AccountIdMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return toAccountId((ActiveSubscription) obj);
    }

    public final String toAccountId(ActiveSubscription activeSubscription) {
        Intrinsics.checkNotNullParameter(activeSubscription, "it");
        // Despite the class name, the value returned is the purchase token, not the account id.
        return activeSubscription.getPurchaseToken();
    }
}
