package billing2;

import com.android.billingclient.api.BillingResult;

import on.k_2;

import app.billing.GooglePayResult;

public abstract class BillingResultMapper {
    public static final GooglePayResult toOutcome(BillingResult billingResult) {
        k_2.g(billingResult, "<this>");
        String errorCode = String.valueOf(billingResult.getResponseCode());
        String msg = billingResult.getDebugMessage();
        k_2.f(msg, "debugMessage");
        // Always a failure result. The numeric response code travels as text, so code 7 becomes
        // "7".
        return new GooglePayResult(false, errorCode, msg, null, 8, null);
    }
}
