package app.billing2

data class GoogleBillingPaymentParams(
    val productId: String,
    val productType: String,
    val basePlanId: String,
    val offerId: String,
    val replacementMode: String,
    val oldPurchaseToken: String,
    val oldOrderNo: String,
) {
    /**
     * Null when productType is neither "inapp" nor "subs", compared case-insensitively.
     */
    val billingProductType: BillingProductType?
        get() = BillingProductType.fromValue(productType)

    companion object {
        fun fromMap(
            response: Map<*, *>,
        ): GoogleBillingPaymentParams {
            // The product id is read from the "product" key, not "productId".
            return GoogleBillingPaymentParams(
                productId = response.stringOrEmpty("product"),
                productType = response.stringOrEmpty("productType"),
                basePlanId = response.stringOrEmpty("basePlanId"),
                offerId = response.stringOrEmpty("offerId"),
                replacementMode = response.stringOrEmpty("replacementMode"),
                oldPurchaseToken = response.stringOrEmpty("oldPurchaseToken"),
                oldOrderNo = response.stringOrEmpty("oldOrderNo"),
            )
        }

        // A missing key or a value that is not a String becomes "", so fromMap never fails on
        // absent fields.
        private fun Map<*, *>.stringOrEmpty(key: String): String {
            return this[key] as? String ?: ""
        }
    }
}
