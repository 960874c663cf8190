package app.privacy

import app.prefs.AppSettings

/** Whether the user has agreed to the privacy terms; kept in AppSettings. */
object DeviceSecurity {
    private const val KEY = "key_privacy_agreed"

    fun acceptPrivacy() {
        AppSettings.instance.putValue(KEY, true)
    }

    fun isSecure(): Boolean = AppSettings.instance.getValue(KEY, false) as Boolean
}
