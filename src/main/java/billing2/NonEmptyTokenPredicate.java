/*
 * Kotlin function object used as a sequence filter that keeps only subscriptions whose purchase
 * token has at least one character.
 */
package billing2;

import app.billing2.ActiveSubscription;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NonEmptyTokenPredicate extends Lambda implements Function1 {
    public static final NonEmptyTokenPredicate INSTANCE = new NonEmptyTokenPredicate();

    public NonEmptyTokenPredicate() {
        super(1);
    }

    /**
     * The untyped invoke casts its argument, so anything other than an ActiveSubscription throws
     * ClassCastException.
     */
    @Override
    public Object invoke(Object obj) {
        return isNonEmptyToken((ActiveSubscription) obj);
    }

    public final Boolean isNonEmptyToken(ActiveSubscription activeSubscription) {
        Intrinsics.checkNotNullParameter(activeSubscription, "it");
        return Boolean.valueOf(activeSubscription.getPurchaseToken().length() > 0);
    }
}
