/*
 * Adapts the billing client's config response to a one-argument callback that receives the country
 * code as a string.
 */
package billing2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class BillingConfigCallback implements BillingConfigResponseListener {
    public final Function1 callback;

    /**
     * The callback is invoked once for each response, with either the country code or an empty
     * string, so a receiver must read "" as an unknown country.
     */
    public BillingConfigCallback(Function1 function1) {
        this.callback = function1;
    }

    @Override
    public void onBillingConfigResponse(BillingResult result, BillingConfig billingConfig) {
        Intrinsics.checkNotNullParameter(result, "result");
        Function1 function1 = this.callback;
        // Any other code, or an OK result with no config, reaches the callback as "".
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
            function1.invoke(billingConfig.getCountryCode());
        } else {
            function1.invoke("");
        }
    }
}
