package billing2;

import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;

import nn.l_2;

import on.k_2;

public final class BillingConfigCallback implements BillingConfigResponseListener {
    public final l_2 callback;

    public BillingConfigCallback(l_2 function1) {
        this.callback = function1;
    }

    @Override
    public void onBillingConfigResponse(BillingResult result, BillingConfig billingConfig) {
        k_2.g(result, "result");
        l_2 function1 = this.callback;
        // Response code 0 is BillingResponseCode.OK. Any other code, or an OK result with no
        // config, reaches the callback as null.
        if (result.getResponseCode() == 0 && billingConfig != null) {
            function1.a(billingConfig);
        } else {
            function1.a(null);
        }
    }
}
