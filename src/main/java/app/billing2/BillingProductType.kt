package app.billing2

enum class BillingProductType(val serviceValue: String) {
    InApp("inapp"),
    Subscription("subs");

    companion object {
        /**
         * Case-insensitive match, so "SUBS" gives Subscription; an unknown value gives null.
         */
        fun fromValue(value: String): BillingProductType? {
            return values().find { it.serviceValue.equals(value, ignoreCase = true) }
        }
    }
}
