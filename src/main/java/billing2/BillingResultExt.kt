package billing2

import app.billing.GooglePayResult
import com.android.billingclient.api.BillingResult

/** BillingResultMapper.toOutcome, as the extension its Kotlin callers use. */
fun BillingResult.toOutcome(): GooglePayResult = BillingResultMapper.toOutcome(this)
