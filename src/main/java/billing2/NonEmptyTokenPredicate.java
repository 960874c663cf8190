package billing2;

import app.billing2.ActiveSubscription;

import nn.l_2;

import on.k_2;
import on.m_2;

public final class NonEmptyTokenPredicate extends m_2 implements l_2 {
    public static final NonEmptyTokenPredicate INSTANCE = new NonEmptyTokenPredicate();

    public NonEmptyTokenPredicate() {
        super(1);
    }

    @Override
    public Object a(Object obj) {
        return isNonEmptyToken((ActiveSubscription) obj);
    }

    public final Boolean isNonEmptyToken(ActiveSubscription activeSubscription) {
        k_2.g(activeSubscription, "it");
        // Drops records with an empty purchase token. The account id is not checked, so an empty
        // account id passes.
        return Boolean.valueOf(activeSubscription.getPurchaseToken().length() > 0);
    }
}
