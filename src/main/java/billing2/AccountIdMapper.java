package billing2;

import app.billing2.ActiveSubscription;

import nn.l_2;

import on.k_2;
import on.m_2;

public final class AccountIdMapper extends m_2 implements l_2 {
    public static final AccountIdMapper INSTANCE = new AccountIdMapper();

    public AccountIdMapper() {
        super(1);
    }

    @Override
    public Object a(Object obj) {
        return toAccountId((ActiveSubscription) obj);
    }

    public final String toAccountId(ActiveSubscription activeSubscription) {
        k_2.g(activeSubscription, "it");
        // Despite the class name, the value returned is the purchase token, not the account id.
        return activeSubscription.getPurchaseToken();
    }
}
