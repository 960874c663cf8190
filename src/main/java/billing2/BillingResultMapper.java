/*
 * Converts a BillingResult into a failed GooglePayResult.
 */
package billing2;

import com.android.billingclient.api.BillingResult;

import kotlin.jvm.internal.Intrinsics;

import app.billing.GooglePayResult;

public abstract class BillingResultMapper {
    public static final GooglePayResult toOutcome(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "<this>");
        // The numeric response code becomes the error code text, for example -1 gives "-1"; the
        // debug message is carried over, the first argument is false and the last is empty.
        String errorCode = String.valueOf(billingResult.getResponseCode());
        String msg = billingResult.getDebugMessage();
        Intrinsics.checkNotNullExpressionValue(msg, "debugMessage");
        return new GooglePayResult(false, errorCode, msg, "");
    }
}
