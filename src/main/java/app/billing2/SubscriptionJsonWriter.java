/*
 * Kotlin function object passed as the joinToString transform in SubscriptionJson; invoke casts
 * each list element and writes it as one JSON object. The shared INSTANCE holds no state, so one
 * object serves every call.
 */
package app.billing2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SubscriptionJsonWriter extends Lambda implements Function1 {
    public static final SubscriptionJsonWriter INSTANCE;
    static { INSTANCE = new SubscriptionJsonWriter(); }

    public SubscriptionJsonWriter() { super(1); }

    public final CharSequence subscriptionToJson(ActiveSubscription subscription) {
        Intrinsics.checkNotNullParameter(subscription, "subscription");
        StringBuilder sb = new StringBuilder();
        sb.append("{\"purchaseToken\":" + SubscriptionJson.quoteJson(subscription.getPurchaseToken()));
        // The account-id key is left out when that value is empty, giving just
        // {"purchaseToken":"..."}.
        if (subscription.getObfuscatedAccountId().length() > 0) {
            sb.append(",\"obfuscatedAccountId\":" + SubscriptionJson.quoteJson(subscription.getObfuscatedAccountId()));
        }
        sb.append('}');
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder().apply(builderAction).toString()");
        return result;
    }

    @Override
    public Object invoke(Object obj) {
        // An element that is not an ActiveSubscription fails here with a ClassCastException.
        return subscriptionToJson((ActiveSubscription) obj);
    }
}
