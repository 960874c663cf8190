package config

import app.privacy.DeviceSecurity

/** Push, deep and clipboard links are handled once the user has agreed to the privacy terms. */
object AppFeatures {
    fun isEnabled(): Boolean = DeviceSecurity.isSecure()
}
