package app.billing2

/** A purchase the store holds: its token, the products it bought and their type (inapp or subs). */
data class PurchaseRecord(val purchaseToken: String, val productIds: List<String>, val productType: String)

/** One product of a purchase, as the back end recovers it. */
data class PurchaseItem(val purchaseToken: String, val productId: String, val productType: String)
