/*
 * Carries the outcome of a Play Billing payment or restore call.
 */
package app.billing

data class GooglePayResult(
    val success: Boolean,
    val code: String = "",
    val message: String = "",
    val purchaseToken: String = "",
)
