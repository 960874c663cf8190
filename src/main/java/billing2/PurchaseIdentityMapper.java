/*
 * Function object that reduces a Play Purchase to an ActiveSubscription holding its purchase token
 * and account id.
 */
package billing2;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import app.billing2.ActiveSubscription;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PurchaseIdentityMapper extends Lambda implements Function1 {
    public static final PurchaseIdentityMapper INSTANCE = new PurchaseIdentityMapper();

    public PurchaseIdentityMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // The argument is cast, so elements of the mapped sequence must be Purchase objects.
        return toPurchaseIdentity((Purchase) obj);
    }

    public final ActiveSubscription toPurchaseIdentity(Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        String purchaseToken = purchase.getPurchaseToken();
        Intrinsics.checkNotNullExpressionValue(purchaseToken, "purchase.purchaseToken");
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // A purchase with no account identifiers, or with identifiers but no account id, gets ""
        // in place of null, so each ActiveSubscription carries a non-null id.
        String obfuscatedAccountId = accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null;
        return new ActiveSubscription(purchaseToken, obfuscatedAccountId == null ? "" : obfuscatedAccountId);
    }
}
